/*
 * Runs the medication reminder flow across four activities with CareSession helpers, against a
 * stub server started by CareSession.start() and stopped by CareSession.stop(server). Each child
 * screen is opened by a click in its parent and captured with nextForResult. It is then driven,
 * and its result is passed back to the parent with returnResult. await polls until list rows show
 * the expected text. The sent reminder is read from the stub server's care_remind table, leaving
 * out the row with guid R-0001.
 */
package com.welritor.erp.chain.im.activity;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.click;
import static com.welritor.erp.chain.CareSession.clickRow;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.nextForResult;
import static com.welritor.erp.chain.CareSession.returnResult;
import static com.welritor.erp.chain.CareSession.rows;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.erp.chain.CareSession;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Medication reminders: the list from the store server, and a reminder composed for an exclusive
 * member with a drug picked from the goods, sent to the app server and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugRemindListActivtyTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    @Test
    public void reminderComposedForAMemberIsSentAndListed() throws Exception {
        DrugRemindListActivty reminders = Robolectric.buildActivity(DrugRemindListActivty.class).setup().get();
        final ListView list = find(reminders.getWindow().getDecorView(), ListView.class);
        // The first reminder row appears once the list has loaded from the server, and only then
        // is the menu used.
        await("reminders not loaded", () -> rows(list).contains("阿莫西林胶囊,用量：每日三次"));

        // The first item of the action bar menu opens the compose screen for a result.
        reminders.getMyActionBar().createMenu().getChildAt(0).performClick();
        VIPDrugRemindActivity compose = nextForResult(reminders, VIPDrugRemindActivity.class);
        View page = compose.getWindow().getDecorView();

        click(page, "选择会员");
        MembersListActivity picker = nextForResult(compose, MembersListActivity.class);
        final ListView members = find(picker.getWindow().getDecorView(), ListView.class);
        await("roster not synced", () -> rows(members).contains("王小明"));
        clickRow(members, "王小明");
        // Hands the picker's result back to the compose screen, which sets the member.
        returnResult(compose, picker);

        click(page, "添加提醒商品");
        AddPrimeGoodsActivity goods = nextForResult(compose, AddPrimeGoodsActivity.class);
        EditText search = find(goods.getWindow().getDecorView(), EditText.class);
        search.setText("阿莫西林");
        // Fires the editor action the keyboard's search key would send, which starts the goods
        // search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView found = find(goods.getWindow().getDecorView(), RecyclerView.class);
        await("goods not found", () -> rows(found).contains("阿莫西林胶囊"));
        click(found, "阿莫西林胶囊");
        returnResult(compose, goods);

        // The usage typed into the field ends up after "用量：" in the sent text, as the assertion on
        // TEXT shows.
        find(page, MaterialEditText.class).append("每日两次");
        click(page, "预览");
        click(page, "添加提醒事件");
        // The compose screen finishes itself after the reminder is sent, so finishing marks the
        // send as done.
        await("reminder not sent", compose::isFinishing);
        // Excludes R-0001, so the single remaining row is the one this test created.
        Map<String, Object> sent = server.one("select * from care_remind where guid <> 'R-0001'");
        assertEquals("13700000003", sent.get("TO_USER"));
        assertEquals("尊敬的会员 王小明: #阿莫西林胶囊,用量：每日两次", sent.get("TEXT"));
        // The expected event date is 24 hours from now (86400000 ms), formatted as yyyy-MM-dd and
        // followed by " 00:00", so a run on one day expects the next day's date at midnight.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 00:00",
                sent.get("EVENT_DATE"));

        // Passing the compose result back to the list makes it list the new reminder, which the
        // await below checks.
        returnResult(reminders, compose);
        await("new reminder not listed", () -> rows(list).contains("用量：每日两次"));
    }
}
