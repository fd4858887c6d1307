/*
 * Robolectric tests drive the purchase-order screens against the server that SignedInServer runs,
 * one fresh instance per test from setUp to tearDown. Each test opens an activity from the intent
 * that a navigator call or an earlier screen started, then drives it through taps, menus and
 * dialogs. Server replies arrive asynchronously, so every step that depends on them goes through
 * erp.waitFor or erp.shows before it acts. Results are checked twice: in the texts the reopened
 * screen shows, and in the bill table read back through erp.server.one. The expected strings show
 * that texts joins each visible text with a trailing "|".
 */
package com.welritor.erp.library.ui.phone;

import static com.welritor.erp.library.SignedInServer.opened;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.tapMenu;
import static com.welritor.erp.library.SignedInServer.texts;
import static com.welritor.erp.library.SignedInServer.toasted;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.navigation.BillNavigator;
import com.welritor.erp.library.receiver.JumpBaseReceiver;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.bill.BillEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The purchase-order screens against the server replacement: the template's brief cards filtered
 * in the drawer or by its supplier tree, a bill's detail with its audit and rejection (驳回), a line's detail and the
 * correction (批改) of an audited bill, a new bill (新增) and editing a bill; the detail's commands
 * 通过, 反审 (refused without its right), 放弃, 删除 and 加急 (a procedure of the template).
 */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {
    /**
     * Built anew for each test; its server field runs SQL against the bill data the screens read
     * and write.
     */
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        erp = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test because setUp starts a new one for the next.
        erp.stop();
    }

    /**
     * Checks that the intent really targets the expected activity before building it, so a
     * navigation to the wrong screen fails here with both class names. setup() takes the activity
     * through create, start and resume.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text into the open input dialog and confirms it. */
    private static void enter(String text) {
        // Relies on the latest alert dialog being the input dialog opened by the preceding tap;
        // its android.R.id.edit view is the text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the detail of one bill of template BT-CGDD under right model RM-CGDD. It waits for
     * both the action-bar item and the given text, so callers can pass a state such as "已驳回|" to
     * wait until the reopened bill shows it.
     */
    private BillFormDetailActivity detail(String guid, String shown) throws Exception {
        BillFormDetailActivity detail = show(BillFormDetailActivity.class, opened(host ->
                BillNavigator.startBillFormDetail(host, "采购订单", "BT-CGDD", "RM-CGDD", guid)));
        // the bill shown and its command menu (the action bar's item, added once the commands are loaded)
        erp.waitFor(() -> !views(screen(detail), ActionBarMenuItem.class).isEmpty() && texts(screen(detail)).contains(shown));
        return detail;
    }

    /** The bill's detail once its command menu is loaded (its ⋮ item shown). */
    private BillFormDetailActivity withCommands(String guid, String shown) throws Exception {
        BillFormDetailActivity detail = detail(guid, shown);
        erp.waitFor(() -> !views(screen(detail), ActionBarMenuItem.class).isEmpty());
        return detail;
    }

    /** Taps the detail's command and confirms it once its confirmation shows. */
    private void run(BillFormDetailActivity detail, String command) throws Exception {
        // The confirmation only shows after the menu tap has been handled, so the wait comes
        // before the positive button is clicked.
        tapMenu(detail, command);
        erp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The supplier filter 国药 matches CG0001 and CG0003 but not CG0002, and tapping a card starts
     * its detail with the bill's GUID.
     */
    @Test
    public void templateListShowsTheCardsOfTheBillsTheFilterAsksFor() throws Exception {
        BillTemplateActivity list = show(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD")));
        // The filter drawer's 供应商 row must exist before it can be tapped.
        erp.shows(list, "供应商|");
        // the filter drawer's title, once the list's configuration is loaded (a search before it finds no card layout)
        erp.shows(list, "过滤|");
        tap(screen(list), "供应商");
        enter("国药");
        erp.shows(list, "国药|");
        list.findViewById(R.id.bill_filter_do_search).performClick();
        erp.shows(list, "CG0001|");

        String shown = texts(screen(list));
        assertTrue(shown, shown.contains("CG0003|"));
        assertFalse(shown, shown.contains("CG0002"));
        tap(screen(list), "CG0001");
        // The detail is started asynchronously; peek leaves the intent queued, so
        // getNextStartedActivity can still take it.
        erp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(BillFormDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B-0001", opened.getStringExtra("GUID"));
    }

    @Test
    public void searchingTheCardsKeepsOnlyTheBillThatMatches() throws Exception {
        BillTemplateActivity list = show(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD")));
        erp.shows(list, "过滤|");
        list.findViewById(R.id.bill_filter_do_search).performClick();
        erp.shows(list, "CG0003|");
        // only the third bill is audited; its state is a search column of the card layout
        ((EditText) list.findViewById(R.id.bill_brief_tools_search_query)).setText("已审核");
        list.findViewById(R.id.bill_brief_tools_search).performClick();
        // CG0003 is already on screen before the search, so the wait is on CG0001 disappearing
        // instead.
        erp.waitFor(() -> !texts(screen(list)).contains("CG0001"));

        String shown = texts(screen(list));
        assertTrue(shown, shown.contains("CG0003|"));
        assertFalse(shown, shown.contains("CG0002"));
    }

    @Test
    public void templateTreeNodeNarrowsTheBillsToItsSuppliersAndAllShowsThemAgain() throws Exception {
        BillTemplateActivity list = show(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD")));
        // the list's tree menu (the third item of its action bar) once the tree is loaded, and the filter
        // drawer's title (过滤), once the list's configuration is
        erp.waitFor(() -> views(screen(list), ActionBarMenuItem.class).get(2).isShown());
        erp.shows(list, "过滤|");
        views(screen(list), ActionBarMenuItem.class).get(2).performClick();
        // The tree menu opens a popup window, whose content view holds the tree nodes.
        View tree = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 全部 comes first, then each group followed by its supplier.
        assertEquals("全部|国药控股|国药控股广州有限公司|九州通|九州通医药集团|", texts(tree));
        // Picking the 国药控股 node keeps only that group's bills, CG0001 and CG0003.
        tap(tree, "国药控股");
        erp.shows(list, "CG0001|");
        String shown = texts(screen(list));
        assertTrue(shown, shown.contains("CG0003|"));
        assertFalse(shown, shown.contains("CG0002"));

        // The tree is reopened because picking a node closed its popup; 全部 drops the narrowing, so
        // CG0002 returns.
        views(screen(list), ActionBarMenuItem.class).get(2).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全部");
        erp.shows(list, "CG0002|");
    }

    @Test
    public void auditingABillIsStoredAndTheReopenedBillShowsItAudited() throws Exception {
        // B-0002 starts unaudited, which is state 0 in the bill table.
        BillFormDetailActivity detail = detail("B-0002", "CG0002|");
        assertTrue(texts(screen(detail)).contains("未审核|"));

        tapMenu(detail, "审核");
        // No wait here: the 审核 confirmation must already be open when tapMenu returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        erp.waitFor(() -> toasted("审核成功"));

        // State 1 is the audited state that the reopened detail shows as 已审核.
        assertEquals("1", erp.server.one("select state from bill where guid = 'B-0002'").get("STATE"));
        // After the audit the detail starts a fresh copy of itself, which this builds and checks
        // for the auditor 张店长.
        BillFormDetailActivity reopened = show(BillFormDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        erp.shows(reopened, "已审核|");
        assertTrue(texts(screen(reopened)).contains("张店长|"));
    }

    @Test
    public void rejectingABillStoresItsReasonThatTheReopenedBillShows() throws Exception {
        BillFormDetailActivity detail = detail("B-0002", "CG0002|");
        tapMenu(detail, "驳回");
        AlertDialog reject = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reject.findViewById(R.id.lib_commandmenu_alert_reject_reason)).setText("数量有误");
        reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the stored state 2, the state shown as 已驳回, since no toast is checked
        // here.
        erp.waitFor(() -> "2".equals(erp.server.one("select state from bill where guid = 'B-0002'").get("STATE")));
        String shown = texts(screen(detail("B-0002", "已驳回|")));
        assertTrue(shown, shown.contains("驳回原因|数量有误|"));
    }

    @Test
    public void aRejectGivenUpInItsDialogIsReportedCancelledAndLeavesTheBill() throws Exception {
        BillFormDetailActivity detail = detail("B-0002", "CG0002|");
        tapMenu(detail, "驳回");
        erp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button gives up the reject, which must report 取消执行! and leave state 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        erp.waitFor(() -> toasted("取消执行!"));
        // The completion toast must be absent, so the cancel did not also run the command.
        assertFalse(toasted("驳回执行完成"));
        assertEquals("0", erp.server.one("select state from bill where guid = 'B-0002'").get("STATE"));
    }

    @Test
    public void passingUnAuditingAndGivingUpABillChangeTheStateTheReopenedBillShows() throws Exception {
        // The states chain: 通过 leaves 已通过, 反审 brings back 未审核, and 放弃 ends at 已放弃. Each step opens
        // a new detail that waits for the state the previous command left.
        run(withCommands("B-0002", "未审核|"), "通过");
        erp.waitFor(() -> toasted("通过执行完成"));
        // 反审 needs its right, which admin has
        run(withCommands("B-0002", "已通过|"), "反审");
        erp.waitFor(() -> toasted("反审执行完成"));
        run(withCommands("B-0002", "未审核|"), "放弃");
        erp.waitFor(() -> toasted("放弃执行完成"));
        erp.shows(detail("B-0002", "CG0002|"), "已放弃|");
    }

    @Test
    public void unAuditingIsRefusedWithTheServersMessageToAUserWithoutItsRight() throws Exception {
        // Logs in again as clerk, a user without the 反审 right; B-0003 is the audited bill, in
        // state 1.
        erp.login("facade_app", "clerk", "888888");
        tapMenu(withCommands("B-0003", "已审核|"), "反审");
        // The server's refusal comes back after 消息: in the toast, and the state stays 1.
        erp.waitFor(() -> toasted("反审执行异常!消息:没有[反审]的权限"));
        assertEquals("1", erp.server.one("select state from bill where guid = 'B-0003'").get("STATE"));
    }

    @Test
    public void aCommandRunsTheTemplatesProcedureOnTheBill() throws Exception {
        // The template's 加急 procedure appends " 加急" to the memo 月初补货 and returns 已标记加急 as its
        // message.
        run(withCommands("B-0001", "CG0001|"), "加急");
        erp.waitFor(() -> toasted("加急执行完成!消息:已标记加急"));
        erp.shows(detail("B-0001", "CG0001|"), "备注|月初补货 加急|");
    }

    @Test
    public void aDeletedBillLeavesTheList() throws Exception {
        BillFormDetailActivity detail = withCommands("B-0001", "CG0001|");
        run(detail, "删除");
        // A deleted bill closes its own detail, so both the toast and isFinishing are awaited.
        erp.waitFor(() -> toasted("删除成功") && detail.isFinishing());
        BillTemplateActivity list = show(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD")));
        // The search is only run once the list's configuration has loaded, which the shown 查询 and
        // 过滤 texts signal.
        erp.shows(list, "查询|");
        erp.shows(list, "过滤|");
        list.findViewById(R.id.bill_filter_do_search).performClick();
        erp.shows(list, "CG0002|");
        // CG0002 being shown proves the search finished, so CG0001 being absent is not a timing
        // effect.
        assertFalse(texts(screen(list)).contains("CG0001"));
    }

    @Test
    public void newBillFromTheListIsSavedAndItsDetailShown() throws Exception {
        BillTemplateActivity list = show(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD")));
        // the list's command menu (the last item of its action bar) once its commands are loaded
        erp.waitFor(() -> erp.server.calls.contains("CloudBaseFacade.GetBillFormToolConfigForMain")
                && views(screen(list), ActionBarMenuItem.class).get(3).isShown());
        views(screen(list), ActionBarMenuItem.class).get(3).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "新增采购订单");
        erp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        BillEditActivity edit = show(BillEditActivity.class, shadowOf(list).getNextStartedActivity());
        erp.shows(edit, "供应商|");

        // the supplier is picked from the server's suppliers
        tap(screen(edit), "*\t供应商");
        views(screen(edit), ScannerInputView.class).get(0).setText("华润");
        tap(screen(edit), "查询");
        erp.shows(edit, "GY02\t-\t华润医药|");
        tap(screen(edit), "GY02\t-\t华润医药");
        // The picked supplier shows as name(code), here 华润医药(GY02).
        erp.shows(edit, "*\t供应商|华润医药(GY02)|");
        tapMenu(edit, "保存");
        // The save asks for confirmation first; its message is compared as text because getMessage
        // returns a CharSequence.
        erp.waitFor(() -> "是否确定保存当前内容？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        erp.waitFor(edit::isFinishing);

        Map<String, Object> saved = erp.server.one("select guid, bill_no from bill where supplier = '华润医药'");
        // The new bill gets the next number after CG0001 to CG0003.
        assertEquals("CG0004", saved.get("BILL_NO"));
        // After saving, the edit screen starts the new bill's detail, whose GUID must be the
        // stored one.
        BillFormDetailActivity detail = show(BillFormDetailActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals(saved.get("GUID"), detail.getIntent().getStringExtra("GUID"));
        erp.shows(detail, "华润医药|");
    }

    @Test
    public void editingABillSavesTheChangeThatItsDetailThenShows() throws Exception {
        BillFormDetailActivity detail = detail("B-0001", "CG0001|");
        tapMenu(detail, "修改");
        erp.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        BillFormEditActivity edit = show(BillFormEditActivity.class, shadowOf(detail).getNextStartedActivity());
        erp.shows(edit, "月初补货|");

        tap(screen(edit), "备注");
        // 备注 opens an input dialog that enter fills and confirms.
        enter("月初补货,加急");
        erp.shows(edit, "月初补货,加急|");
        tapMenu(edit, "保存");
        erp.waitFor(edit::isFinishing);

        assertEquals("月初补货,加急", erp.server.one("select memo from bill where guid = 'B-0001'").get("MEMO"));
        BillFormDetailActivity saved = show(BillFormDetailActivity.class, shadowOf(edit).getNextStartedActivity());
        erp.shows(saved, "月初补货,加急|");
    }

    @Test
    public void editingABillDeletedMeanwhileShowsWhyAndTakesAwayTheLoadingDialog() throws Exception {
        BillFormDetailActivity detail = detail("B-0001", "CG0001|");
        tapMenu(detail, "修改");
        erp.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // another user deletes the bill before its edit data is fetched
        erp.server.update("delete from bill_item where bill_guid = 'B-0001'");
        erp.server.update("delete from bill where guid = 'B-0001'");
        show(BillFormEditActivity.class, shadowOf(detail).getNextStartedActivity());
        erp.waitFor(() -> toasted("单据不存在"));
        // After the 单据不存在 toast, the loading dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLineOpensItsDetailAndACorrectedDateShowsOnTheReopenedBill() throws Exception {
        BillFormDetailActivity detail = detail("B-0003", "CG0003|");
        assertTrue(texts(screen(detail)).contains("2024-12-09|"));
        // the 内容 tab: a card per line, the tapped line opens with all its columns
        View tabs = views(screen(detail), TabLayout.class).get(0);
        ((View) views(tabs, TextView.class).get(1).getParent()).performClick();
        tap(screen(detail), "1001\t-\t阿莫西林胶囊");
        BillFormDetailNodeActivity node = show(BillFormDetailNodeActivity.class, shadowOf(detail).getNextStartedActivity());
        String line = texts(screen(node));
        assertTrue(line, line.contains("品名|阿莫西林胶囊|") && line.contains("数量|40|") && line.contains("金额|720|"));

        // 批改: the one correctable column (the date) of this audited bill gets a new value
        tapMenu(detail, "批改");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        erp.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        BillCommandForCorrectActivity correct = show(BillCommandForCorrectActivity.class, shadowOf(detail).getNextStartedActivity());
        erp.shows(correct, "批改(采购订单)|");
        erp.shows(correct, "可以批改的项");
        tap(screen(correct), "可以批改的项");
        // Item 0 of the column picker is 日期, the only correctable column of this bill.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        erp.shows(correct, "可以批改的项|日期|日期|");
        ListView fields = views(screen(correct), ListView.class).get(0);
        // The picked column is added as the last row of the first ListView; tapping it opens a
        // DatePickerDialog.
        tap(fields.getChildAt(fields.getChildCount() - 1), "日期");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based here, so 11 is December and the stored date becomes 2024-12-20.
        date.updateDate(2024, 11, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(screen(correct), "执行批改");
        erp.waitFor(() -> toasted("批改成功") && correct.isFinishing());

        assertEquals("2024-12-20", String.valueOf(erp.server.one("select bill_date from bill where guid = 'B-0003'").get("BILL_DATE")));
        erp.shows(detail("B-0003", "CG0003|"), "2024-12-20|");
    }

    @Test
    public void menuDeepLinkOpensTheTemplateListWithItsBills() throws Exception {
        // Request type 0 with menutype 1 opens a bill template: menuparams is the template and
        // rightModelGuid the right model.
        erp.app.sendBroadcast(new Intent(erp.app, JumpBaseReceiver.class).putExtra("EXTRA_REQUESTTYPE", 0).putExtra("EXTRA_REQUESTPARAMS",
                "{\"name\":\"采购订单\",\"menutype\":1,\"menuparams\":\"BT-CGDD\",\"rightModelGuid\":\"RM-CGDD\"}"));
        // Idling the main looper delivers the broadcast, whose receiver starts the list activity.
        shadowOf(Looper.getMainLooper()).idle();
        BillTemplateActivity list = show(BillTemplateActivity.class, shadowOf(erp.app).getNextStartedActivity());
        erp.shows(list, "查询|");
        erp.shows(list, "过滤|");
        list.findViewById(R.id.bill_filter_do_search).performClick();
        erp.shows(list, "CG0001|");
        // a bill of the list opens with the menu's right model, which its commands carry
        tap(screen(list), "CG0001");
        erp.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The list passes the deep link's right model on to the bill detail in the RIGHTMODEL
        // extra.
        assertEquals("RM-CGDD", shadowOf(list).getNextStartedActivity().getStringExtra("RIGHTMODEL"));
    }
}
