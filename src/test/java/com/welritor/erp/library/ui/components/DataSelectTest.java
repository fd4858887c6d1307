/*
 * Drives the data-select pickers in Robolectric against a signed-in server created for each test,
 * opening the real screens that host a picker and tapping through them. Each test builds an
 * activity from the Intent its navigator or menu action starts, waits for the server-loaded texts,
 * opens a picker, searches or pages through rows, taps one and checks where the picked row lands:
 * a bill list filter, a report filter, a correction field, a new bill's fields, or a listener. The
 * dialog and window helpers idle the main looper and lay the dialog's decor view out at a fixed
 * size, so its texts can be read and its rows tapped. The search helper fills the picker's
 * ScannerInputView and taps 查询, and setUp and tearDown give every test its own server.
 */
package com.welritor.erp.library.ui.components;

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

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.k.a.ReportFiltersMenuAction;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.navigation.BillNavigator;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.bill.BillEditActivity;
import com.welritor.erp.library.ui.DataSelect.DataSelectCallback;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.erp.library.ui.phone.BillCommandForCorrectActivity;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.ui.phone.BillTemplateActivity;
import com.welritor.erp.library.ui.phone.ReportContentActivity;
import com.welritor.erp.library.ui.phone.ReportFiltersActivity;
import com.welritor.erp.library.ui.report.ReportGridChart;
import com.welritor.erp.library.ui.rmwidget.DataLoadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The data selects (pickers) against the server replacement: a search lists the server's rows a page
 * at a time and the picked row fills the bill list's supplier filter, the stock report's goods filter,
 * a correction's (批改) supplier and a new purchase order's goods, with the goods' alerts and price;
 * the new order's prepayment is checked by its field command on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSelectTest {
    /**
     * A new server for every test; its server field is read both for the call log and for a direct
     * query of the bill table.
     */
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        erp = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test, including a failed one, so the next test starts with its own
        // server.
        erp.stop();
    }

    /** The window of the picker dialog shown on the screen, laid out. */
    private static View dialog(FragmentActivity activity) {
        // Runs queued main-thread work first, so a picker requested just now has been shown and
        // its rows bound before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Only pickers shown through the support fragment manager under the tag DataSelect can be
        // found here; the rmwidget picker in the last test is read through window instead.
        return window(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DataSelect")).getDialog());
    }

    /** Types the search into the picker under the view and runs it. */
    private static void search(View picker, String text) {
        // Uses the first ScannerInputView found under the view as the picker's search box.
        views(picker, ScannerInputView.class).get(0).setText(text);
        tap(picker, "查询");
    }

    @Test
    public void aSupplierPickedFromThePagedPickerNarrowsTheBillList() throws Exception {
        // opened yields the Intent that the navigator call starts from a host, and the list screen
        // is built from that Intent.
        BillTemplateActivity list = Robolectric.buildActivity(BillTemplateActivity.class, opened(host ->
                BillNavigator.startBillTemplate(host, "采购订单", "BT-CGDD", "RM-CGDD"))).setup().get();
        erp.shows(list, "供货单位|");
        // the filter drawer's title, once the list's configuration is loaded
        erp.shows(list, "过滤|");
        tap(screen(list), "供货单位");
        // 全部 should fill the dialog with the first page: GY10 with its prepayment limit, followed
        // by a 点击加载更多 row.
        tap(dialog(list), "全部");
        erp.waitFor(() -> texts(dialog(list)).contains("GY10\t-\t天津医药集团|预付额度:10000.00|点击加载更多|"));
        // GY11 is absent from the first page, which shows that the rows arrive in pages.
        assertFalse(texts(dialog(list)).contains("GY11"));
        // Loading more brings in the next page, up to GY12.
        tap(dialog(list), "点击加载更多");
        erp.waitFor(() -> texts(dialog(list)).contains("GY12\t-\t柳州医药|"));
        // GY11 is picked from the second page, so a row loaded later can be picked too.
        tap(dialog(list), "GY11\t-\t九州通医药集团");
        // The filter field shows the picked row as code and name separated by two spaces.
        erp.shows(list, "GY11  九州通医药集团|");

        // Running the filter should keep only CG0002, the bill of the picked supplier.
        list.findViewById(R.id.bill_filter_do_search).performClick();
        erp.shows(list, "CG0002|");
        assertFalse(texts(screen(list)).contains("CG0001"));
    }

    @Test
    public void aGoodsPickedInTheReportFilterNarrowsTheReport() throws Exception {
        ReportFiltersActivity filters = stockFiltersWithTheGoodsPicker();
        search(dialog(filters), "维生素");
        erp.waitFor(() -> texts(dialog(filters)).contains("1002\t-\t维生素C片|"));
        tap(dialog(filters), "1002\t-\t维生素C片");
        // The report filter shows the picked goods in the same code-and-name form as the bill
        // filter.
        erp.shows(filters, "1002  维生素C片|");

        filters.findViewById(R.id.report_filter_do_search).performClick();
        // The report opens in a new activity, so the test waits until it has been started and then
        // builds it from that Intent.
        erp.waitFor(() -> shadowOf(filters).peekNextStartedActivity() != null);
        ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class,
                shadowOf(filters).getNextStartedActivity()).setup().get();
        erp.shows(content, "当前数据 1页(1)|");
        // The first value of the chart's 品名 data set shows that the report's single row is the
        // picked goods.
        assertEquals("维生素C片", views(screen(content), ReportGridChart.class).get(0).getData()
                .getDataSetByLabel("品名", false).getYValForXIndex(0));
    }

    @Test
    public void theKeyboardsDoneKeyRunsThePickersSearch() throws Exception {
        ReportFiltersActivity filters = stockFiltersWithTheGoodsPicker();
        ScannerInputView input = views(dialog(filters), ScannerInputView.class).get(0);
        input.setText("维生素");
        // Calls onEditorAction directly with IME_ACTION_DONE instead of tapping 查询, so the search
        // runs from the done key alone.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        erp.waitFor(() -> texts(dialog(filters)).contains("1002\t-\t维生素C片|"));
    }

    @Test
    public void aCorrectionPicksAnotherSupplierForTheAuditedBill() throws Exception {
        BillFormDetailActivity detail = Robolectric.buildActivity(BillFormDetailActivity.class, opened(host ->
                BillNavigator.startBillFormDetail(host, "采购订单", "BT-CGDD", "RM-CGDD", "B-0003"))).setup().get();
        // The detail's command menu call must have been made before 批改 can be tapped in the menu.
        erp.waitFor(() -> erp.server.calls.contains("CloudBaseFacade.GetBillCommandMenuForDetail")
                && texts(screen(detail)).contains("CG0003|"));
        tapMenu(detail, "批改");
        // Confirms the prompt that 批改 shows before the correction screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        erp.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        BillCommandForCorrectActivity correct = Robolectric.buildActivity(BillCommandForCorrectActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        erp.shows(correct, "可以批改的项|");
        tap(screen(correct), "可以批改的项");
        // Picks the second entry in the list of fields that can be corrected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView fields = views(screen(correct), ListView.class).get(0);
        // The field just added is the last child of the list, and its 供应商 row opens the picker.
        tap(fields.getChildAt(fields.getChildCount() - 1), "供应商");
        search(dialog(correct), "九州");
        erp.waitFor(() -> texts(dialog(correct)).contains("GY11\t-\t九州通医药集团|"));
        tap(dialog(correct), "GY11\t-\t九州通医药集团");
        tap(screen(correct), "执行批改");
        erp.waitFor(() -> toasted("批改成功") && correct.isFinishing());
        // Reads the bill back from the server; the stored supplier is the picked name, not its
        // code.
        assertEquals("九州通医药集团", erp.server.one("select supplier from bill where guid = 'B-0003'").get("SUPPLIER"));
    }

    /** A new purchase order, as its list's 新增 opens it. */
    /** The stock report's filters (门店库存查询), with the picker of their 商品 field open. */
    private ReportFiltersActivity stockFiltersWithTheGoodsPicker() throws Exception {
        MenuModel stock = new MenuModel();
        stock.name = "门店库存查询";
        // The menu entry passes the report id RP-0001 in menuparams to ReportFiltersMenuAction.
        stock.menuparams = "RP-0001";
        stock.menutype = 2;
        ReportFiltersActivity filters = Robolectric.buildActivity(ReportFiltersActivity.class,
                opened(host -> new ReportFiltersMenuAction(host, stock).run())).setup().get();
        erp.shows(filters, "商品|");
        // Tapping 商品 opens the goods picker, which callers then read through dialog.
        tap(screen(filters), "商品");
        return filters;
    }

    private BillEditActivity newBill() throws Exception {
        // Starts the editor directly from the title and bill template extras, without going
        // through a list.
        BillEditActivity edit = Robolectric.buildActivity(BillEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BillEditActivity.class).putExtra("title", "采购订单").putExtra("billtemplate_guid", "BT-CGDD")).setup().get();
        // 预付款 appearing on screen marks the form as loaded.
        erp.shows(edit, "预付款|");
        return edit;
    }

    @Test
    public void aGoodsPickedInANewBillBringsItsAlertsAndLastPurchasePrice() throws Exception {
        BillEditActivity edit = newBill();
        tap(screen(edit), "商品");
        // In the new bill the picker's search box and rows are read from the screen rather than
        // from a dialog.
        search(screen(edit), "阿莫");
        erp.shows(edit, "1001\t-\t阿莫西林胶囊|");
        tap(screen(edit), "1001\t-\t阿莫西林胶囊");
        // Picking the goods shows its alert with stock 120 and its prices, and fills 单价 with
        // 18.00.
        erp.shows(edit, "品种提醒|库存 120盒|商品价格|零售价|23.50|会员价|21.00|单价|18.00|");
        tap(screen(edit), "选择");
        // 选择 confirms the choice, and the line shows the goods as name(code) together with that
        // price.
        erp.shows(edit, "商品|阿莫西林胶囊(1001)|单价|18.00|");
    }

    /** A new purchase order with its supplier picked and the prepayment entered. */
    private BillEditActivity prepay(String amount) throws Exception {
        BillEditActivity edit = newBill();
        tap(screen(edit), "*\t供应商");
        search(screen(edit), "国药");
        erp.shows(edit, "GY01\t-\t国药控股广州有限公司|");
        tap(screen(edit), "GY01\t-\t国药控股广州有限公司");
        erp.shows(edit, "国药控股广州有限公司(GY01)|");
        tap(screen(edit), "预付款");
        // Types the amount into the first EditText of the input page that 预付款 opened.
        views(views(screen(edit), EditTextInputPage.class).get(0), EditText.class).get(0).setText(amount);
        // The first action bar item submits the entry, which the server's field command then
        // checks against the supplier's limit.
        views(screen(edit), ActionBarMenuItem.class).get(0).performClick();
        return edit;
    }

    @Test
    public void aPrepaymentWithinTheSuppliersLimitIsTakenWithTheServersNote() throws Exception {
        BillEditActivity edit = prepay("3000");
        // The server's note is the limit 50000 minus the 3000 entered, leaving 47000.00.
        erp.waitFor(() -> toasted("预付额度余47000.00"));
        erp.shows(edit, "预付款|3000.00|");
    }

    @Test
    public void aPrepaymentOverTheSuppliersLimitIsRefusedWithTheServersMessage() throws Exception {
        BillEditActivity edit = prepay("60000");
        // Over the limit, the input page stays open and PREPAY keeps 0.00.
        erp.waitFor(() -> toasted("预付款超出国药控股广州有限公司的预付额度50000.00"));
        assertTrue(views(screen(edit), EditTextInputPage.class).get(0).isShown());
        assertEquals("0.00", edit.resolveValue("PREPAY"));
    }

    /** A laid-out window of the picker shown as a dialog. */
    private static View window(android.app.Dialog shown) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = shown.getWindow().getDecorView();
        // Measures exactly at 1080 by 2000 and lays out to the same size, so the dialog's views
        // have positions and sizes before they are read or tapped.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return root;
    }

    @Test
    public void aSupplierPickedInTheScanPickersReachesTheirListeners() throws Exception {
        // A bare FragmentActivity hosts the pickers, so only the fragments' arguments drive their
        // queries.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle suppliers = new Bundle();
        suppliers.putString("dataselect_name", "供应商");
        suppliers.putString("dataselect_handlername", "CloudBaseFacade");
        suppliers.putString("dataselect_querytype", "LoadDataSelectData");
        suppliers.putString("dataselect_type", "SUPPLIER");
        // The arguments name the handler, query type and data type of the server call, and
        // dataselect_inputinfo seeds the search with 九州, so rows load without any typing.
        suppliers.putString("dataselect_inputinfo", "九州");
        // Shared by both listeners, so the first pick sits at index 0 and the second at index 1.
        final List<Bundle> picked = new ArrayList<>();

        com.welritor.erp.library.ui.DataSelect.DataSelectPreferenceFragment picker =
                new com.welritor.erp.library.ui.DataSelect.DataSelectPreferenceFragment();
        picker.setArguments(suppliers);
        picker.setListener(new DataSelectCallback() {
            @Override
            public void onQuery(String query) {
            }

            @Override
            public boolean onResults(List<Bundle> results) {
                picked.addAll(results);
                return true;
            }
        });
        // Shown under the DataSelect tag, which is the tag the dialog helper looks up.
        picker.show(host.getSupportFragmentManager(), "DataSelect");
        erp.waitFor(() -> texts(dialog(host)).contains("GY11\t-\t九州通医药集团|"));
        tap(dialog(host), "GY11\t-\t九州通医药集团");
        assertEquals(1, picked.size());
        assertEquals("GY11", picked.get(0).getString("CODE"));

        // The rmwidget picker takes the same arguments but reports to a DataLoadListener and is
        // shown through the framework fragment manager.
        com.welritor.erp.library.ui.rmwidget.DataSelectPreferenceFragment older =
                new com.welritor.erp.library.ui.rmwidget.DataSelectPreferenceFragment();
        older.setArguments(suppliers);
        older.setListener(new DataLoadListener() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public boolean onDataLoaded(List<Bundle> rows) {
                picked.addAll(rows);
                return true;
            }
        });
        older.show(host.getFragmentManager(), "DataSelect");
        // Waits until the dialog exists before laying it out, then waits for the row.
        erp.waitFor(() -> older.getDialog() != null && texts(window(older.getDialog())).contains("GY11\t-\t九州通医药集团|"));
        tap(window(older.getDialog()), "GY11\t-\t九州通医药集团");
        assertEquals(2, picked.size());
        // The second pick's row also carries the supplier's name under NAME.
        assertEquals("九州通医药集团", picked.get(1).getString("NAME"));
    }
}
