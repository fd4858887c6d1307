/*
 * Tests the profile screens of the exclusive member 王小明 against the stub server, reached as the
 * app reaches them: roster, then the member's row. setUp waits until the member details replace
 * the loading row, so every test starts on a loaded profile, and tearDown stops the server once
 * outstanding replies are handled. Screens started for a result are opened with nextForResult and
 * their results handed back with returnResult, standing in for Android's result delivery. Labels,
 * sent messages and calls are checked in the server's tables for member V-0001; private helpers
 * press a menu button, add one label, open the care page and send from a template.
 */
package com.welritor.erp.chain.im.activity;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.click;
import static com.welritor.erp.chain.CareSession.clickRow;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.next;
import static com.welritor.erp.chain.CareSession.nextForResult;
import static com.welritor.erp.chain.CareSession.openRoster;
import static com.welritor.erp.chain.CareSession.returnResult;
import static com.welritor.erp.chain.CareSession.rows;
import static com.welritor.erp.chain.CareSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.ui.activity.CustomTemplateActivity;
import com.welritor.erp.chain.ui.activity.SendMsgOrWxActivity;
import com.welritor.erp.chain.ui.activity.VipCareforActivity;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * An exclusive member's profile, opened from the roster: its labels (and adding one), the member's
 * recent orders, and the care page with its visit records, an SMS and a WeChat message from a
 * template and a callback call through the company line.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPProfileActivityTest {
    private StubServer server;
    private VIPProfileActivity profile;
    /**
     * Shared by every test; rows and clickRow rebuild each row from its adapter whenever they read
     * it, so checks see the profile's current data.
     */
    private ListView profileRows;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
        MembersListActivity roster = openRoster();
        // The member is picked by the name its roster row shows, which openRoster has already
        // waited for.
        clickRow(find(roster.getWindow().getDecorView(), ListView.class), "王小明");
        profile = next(roster, VIPProfileActivity.class);
        profileRows = find(profile.getWindow().getDecorView(), ListView.class);
        // the labels row (not the "维护会员标签" row) replaces the loading row once the details came
        await("details not loaded", () -> rows(profileRows).contains("|会员标签|"));
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    /**
     * Presses a button of the profile's menu row.
     */
    private void pressMenu(String name) {
        // The menu is a row of this list, so each row is built from the adapter and searched for a
        // view showing exactly the name; the first row holding one is clicked and the search
        // stops.
        for (int i = 0; i < profileRows.getAdapter().getCount(); i++) {
            if (click(profileRows.getAdapter().getView(i, null, profileRows), name)) {
                return;
            }
        }
        // Reached when no row shows the name, so a missing button fails the test here rather than
        // later.
        throw new AssertionError("no menu " + name);
    }

    @Test
    public void labelsShowAndAnAddedLabelIsSaved() throws Exception {
        // The screen shows the member's name with the "会员-" prefix.
        assertTrue(texts(profile.getWindow().getDecorView()).contains("会员-王小明"));

        clickRow(profileRows, "维护会员标签");
        final UserTagsActivity tags = nextForResult(profile, UserTagsActivity.class);
        // The label screen starts with the one label the store server holds for the member.
        assertTrue("the member's label from the store server is not shown",
                rows(find(tags.getWindow().getDecorView(), RecyclerView.class)).contains("高血压"));
        click(tags.getWindow().getDecorView(), "添加");
        AddUserTagsActivity add = nextForResult(tags, AddUserTagsActivity.class);
        final RecyclerView offered = find(add.getWindow().getDecorView(), RecyclerView.class);
        await("labels not offered", () -> rows(offered).contains("糖尿病"));
        // The add screen offers only labels the member lacks, so the existing 高血压 must not appear.
        assertFalse("a label the member has is offered", rows(offered).contains("高血压"));
        click(offered, "糖尿病");
        click(add.getWindow().getDecorView(), "完成");
        // returnResult asserts the add screen finished and passes its result code and data to the
        // label screen, which holds the picked label until 保存.
        returnResult(tags, add);

        click(tags.getWindow().getDecorView(), "保存");
        await("labels not saved", tags::isFinishing);
        // Two rows: the 高血压 the member had plus the 糖尿病 just saved.
        assertEquals(2, server.query("select * from care_member_label where member_guid = 'V-0001'").size());
        returnResult(profile, tags);
        // After the label screen's result reaches the profile, the labels row must show the new
        // labels before its caption; the message prints all rows on failure.
        assertTrue(rows(profileRows), rows(profileRows).contains("<< << |会员标签"));
        clickRow(profileRows, "|会员标签|"); // the labels row opens the label screen too
        UserTagsActivity again = nextForResult(profile, UserTagsActivity.class);
        String shown = rows(find(again.getWindow().getDecorView(), RecyclerView.class));
        // The reopened label screen must list both the old and the new label.
        assertTrue(shown, shown.contains("高血压") && shown.contains("糖尿病"));
    }

    /** Picks the label on the tags screen's add screen and returns with it. */
    private void addLabel(UserTagsActivity tags, final String label) throws Exception {
        click(tags.getWindow().getDecorView(), "添加");
        AddUserTagsActivity add = nextForResult(tags, AddUserTagsActivity.class);
        final RecyclerView offered = find(add.getWindow().getDecorView(), RecyclerView.class);
        // The offered list fills asynchronously, so it is awaited before the label is clicked.
        await("labels not offered", () -> rows(offered).contains(label));
        click(offered, label);
        click(add.getWindow().getDecorView(), "完成");
        returnResult(tags, add);
    }

    @Test
    public void labelsAddedInTwoStepsAreAllSaved() throws Exception {
        clickRow(profileRows, "维护会员标签");
        final UserTagsActivity tags = nextForResult(profile, UserTagsActivity.class);
        addLabel(tags, "糖尿病");
        // Two separate returns to the same label screen; the save must keep the label picked on
        // the first return as well as the second.
        addLabel(tags, "慢病随访");

        click(tags.getWindow().getDecorView(), "保存");
        await("labels not saved", tags::isFinishing);
        // Three rows: the existing 高血压 plus the two labels added.
        assertEquals(3, server.query("select * from care_member_label where member_guid = 'V-0001'").size());
    }

    @Test
    public void savingWithoutAddingALabelClosesTheLabelScreen() throws Exception {
        clickRow(profileRows, "维护会员标签");
        final UserTagsActivity tags = nextForResult(profile, UserTagsActivity.class);
        click(tags.getWindow().getDecorView(), "保存");
        await("label screen not closed", tags::isFinishing);
        // One row: saving with nothing added keeps the member's existing label and adds none.
        assertEquals(1, server.query("select * from care_member_label where member_guid = 'V-0001'").size());
    }

    @Test
    public void recentOrdersListTheMembersOrdersByDate() throws Exception {
        pressMenu("最近订单");
        RecentOrderActivity orders = next(profile, RecentOrderActivity.class);
        final ListView list = find(orders.getWindow().getDecorView(), ListView.class);
        await("orders not loaded", () -> rows(list).contains("板蓝根颗粒"));
        String shown = rows(list);
        // indexOf positions in the joined rows; strictly increasing positions mean the later-dated
        // order and its goods come before the earlier one and its goods.
        int[] at = {shown.indexOf("2024-12-05"), shown.indexOf("板蓝根颗粒"), shown.indexOf("2024-11-28"), shown.indexOf("阿莫西林胶囊")};
        assertTrue(shown, at[0] >= 0 && at[0] < at[1] && at[1] < at[2] && at[2] < at[3]);
        // The quantity is shown with the "数量：" prefix followed by count and unit.
        assertTrue(shown, shown.contains("数量：2盒"));
    }

    private VipCareforActivity openCare() throws Exception {
        pressMenu("会员关怀");
        VipCareforActivity care = next(profile, VipCareforActivity.class);
        final RecyclerView list = find(care.getWindow().getDecorView(), RecyclerView.class);
        // The care page is returned only once its list shows a stored visit record, so later
        // checks compare against loaded history.
        await("visit records not loaded", () -> rows(list).contains("您预订的药品已到店"));
        return care;
    }

    /** Sends the template through the channel's row of the care screen and waits for the compose screen to close. */
    private void sendFromTemplate(VipCareforActivity care, RecyclerView history, String channel, final String template)
            throws Exception {
        // The channel buttons sit inside the visit record list, so the click searches that
        // RecyclerView.
        click(history, channel);
        SendMsgOrWxActivity templates = next(care, SendMsgOrWxActivity.class);
        final RecyclerView templateList = find(templates.getWindow().getDecorView(), RecyclerView.class);
        await("templates not loaded", () -> rows(templateList).contains(template));
        click(templateList, template);
        // Clicking a template posts the preview dialog; idling shows it before it is looked up by
        // the tag "tag".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) templates.getFragmentManager().findFragmentByTag("tag");
        // Using the template opens the compose screen, whose send button closes it once the
        // message is sent.
        click(preview.getDialog().getWindow().getDecorView(), "立即使用");

        final CustomTemplateActivity compose = next(templates, CustomTemplateActivity.class);
        click(compose.getWindow().getDecorView(), "点击发送");
        await("message not sent", compose::isFinishing);
    }

    @Test
    public void smsAndWeChatMessagesFromATemplateReachTheMemberAndJoinTheVisitRecords() throws Exception {
        VipCareforActivity care = openCare();
        final RecyclerView history = find(care.getWindow().getDecorView(), RecyclerView.class);
        sendFromTemplate(care, history, "通过企业短信渠道", "生日祝福");
        // The newest SMS row; the server returns column names in upper case, hence the keys below.
        Map<String, Object> sent = server.one("select * from care_message where channel = 'SMS' order by id desc limit 1");
        assertEquals("13700000003", sent.get("TO_PHONE"));
        // The template's text, filled in with the member's name.
        assertEquals("尊敬的王小明，益康大药房祝您生日快乐！", sent.get("CONTENT"));
        await("sent message not in the visit records", () -> rows(history).contains("益康大药房祝您生日快乐"));

        sendFromTemplate(care, history, "通过企业微信渠道", "用药关怀");
        // The WeChat message goes to the same member phone as the SMS.
        assertEquals("13700000003", server.one("select to_phone from care_message where channel = 'WX'").get("TO_PHONE"));
        await("sent message not in the visit records", () -> rows(history).contains("请按医嘱按时服药"));
    }

    @Test
    public void theTemplatePreviewedLastIsTheOneSent() throws Exception {
        VipCareforActivity care = openCare();
        click(find(care.getWindow().getDecorView(), RecyclerView.class), "通过企业短信渠道");
        SendMsgOrWxActivity templates = next(care, SendMsgOrWxActivity.class);
        final RecyclerView templateList = find(templates.getWindow().getDecorView(), RecyclerView.class);
        await("templates not loaded", () -> rows(templateList).contains("复诊提醒"));
        click(templateList, "生日祝福");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) templates.getFragmentManager().findFragmentByTag("tag");
        // Cancelling closes the first preview; idling lets the dismissal finish before the next
        // template is clicked.
        click(preview.getDialog().getWindow().getDecorView(), "取消");
        shadowOf(Looper.getMainLooper()).idle();
        click(templateList, "复诊提醒");
        shadowOf(Looper.getMainLooper()).idle();
        preview = (DialogFragment) templates.getFragmentManager().findFragmentByTag("tag");
        // The second preview is a new dialog under the same tag, so it is looked up again.
        click(preview.getDialog().getWindow().getDecorView(), "立即使用");

        final CustomTemplateActivity compose = next(templates, CustomTemplateActivity.class);
        click(compose.getWindow().getDecorView(), "点击发送");
        await("message not sent", compose::isFinishing);
        // The content of the newest SMS shows the template previewed second was sent, not the
        // cancelled one.
        assertEquals("尊敬的王小明，您的慢病复诊时间快到了，请按时复诊。",
                server.one("select content from care_message where channel = 'SMS' order by id desc limit 1").get("CONTENT"));
    }

    @Test
    public void callbackCallRingsThroughTheCompanyLineAndEnds() throws Exception {
        VipCareforActivity care = openCare();
        click(find(care.getWindow().getDecorView(), RecyclerView.class), "通过企业电话渠道");
        final PSTNCallActivity call = next(care, PSTNCallActivity.class);
        final View root = call.getWindow().getDecorView();
        // The screen shows the company line it waits on for the callback once the server has taken
        // the call request.
        await("call not requested", () -> texts(root).contains("等待号码 075588886666 回拨电话"));
        assertEquals("13700000003", server.one("select target_phone from care_call").get("TARGET_PHONE"));

        click(root, "完成通话");
        await("call not ended", call::isFinishing);
        // Pressing 完成通话 closes the screen, and the call's stored state must then be the value
        // checked here for an ended call.
        assertEquals("3", server.one("select state from care_call").get("STATE"));
    }
}
