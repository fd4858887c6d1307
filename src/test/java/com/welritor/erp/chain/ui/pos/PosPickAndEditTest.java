/*
 * Drives PosActivity under Robolectric against a StubServer started by SignedInErp. Each test
 * opens the POS screen on the POS-SELLOUT bill template, waits for the first queue customer, then
 * works through child screens. Screen hand-offs are done by hand: opened() builds the activity a
 * screen started for a result (pausing POS meanwhile), and returned() waits for that screen to
 * finish, delivers its result and resumes POS, so every opened() must be paired with a returned()
 * in that order. The checks read the cart total, the customer and clerk cells, and the rows the
 * stub server holds in pos_queue, pos_order and pos_order_item.
 */
package com.welritor.erp.chain.ui.pos;

import static com.welritor.erp.chain.SignedInErp.find;
import static com.welritor.erp.chain.SignedInErp.root;
import static com.welritor.erp.chain.SignedInErp.texts;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCustomerDao;
import com.welritor.erp.chain.ui.cells.GridMenuCell;
import com.welritor.erp.chain.ui.cells.VipCardCell;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.chain.ui.pos.cells.MonitorCell;
import com.welritor.erp.chain.ui.pos.cells.POSCartGoodsCell;
import com.welritor.erp.chain.ui.pos.cells.PosEditQuantityCell;
import com.welritor.erp.chain.ui.pos.cells.PosSectionCell;
import com.welritor.erp.chain.ui.pos.sellpackages.PosSellPackagesDataSelectActivity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ActionCell;
import com.welritor.erp.library.ui.components.DataSelectCell;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

/**
 * Filling and editing the POS cart against the server replacement: goods picked by a typed query
 * and a sell package's goods, the member card, a new shopping customer and the sales clerk, a line's
 * price changed and its quantity checked against the stock, the drug monitor codes scanned for a
 * monitored goods, the batch of goods sold by batch, a related goods proposed along with a goods, and
 * a submitted order voided.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PosPickAndEditTest {
    /**
     * Two distinct codes; the submitted line's SN joins them with a comma in the order they were
     * entered.
     */
    private static final String MONITOR_CODE_1 = "81234567890123456781";
    private static final String MONITOR_CODE_2 = "81234567890123456782";

    /**
     * A fresh server for each test, stopped in tearDown.
     */
    private StubServer server;
    /**
     * The controller is kept so opened() and returned() can pause and resume the POS screen.
     */
    private ActivityController<PosActivity> posScreen;
    private PosActivity pos;
    /**
     * Queue number of the first shopping customer, read from pos_queue in setUp; orders and the
     * next number are looked up by it.
     */
    private String customerNo;

    @Before
    public void setUp() throws Exception {
        // The related-sales facade an earlier test connected to is gone with its server.
        SessionManager.getInstance().removeFacades();
        server = SignedInErp.start("facade_app");
        // A drug under electronic supervision: each one sold needs its monitor code.
        server.update("insert into goods values ('G-0004', 'YK100', '1004', '6904567890125', '复方甘草片', '100片', '瓶',"
                + " 8.50, null, '1', '0')");
        // Stock of 50 for the monitored goods in warehouse CK-0001.
        server.update("insert into goods_stock values ('CK-0001', 'G-0004', 50)");
        // setup() takes the activity through create, start and resume; the extra picks the bill
        // template.
        posScreen = Robolectric.buildActivity(PosActivity.class,
                new Intent().putExtra("extra_billtemplateguid", "POS-SELLOUT")).setup();
        pos = posScreen.get();
        // Both the server's queue row and the screen's first rendering must be there before the
        // number can be read.
        waitFor(() -> server.one("select customer_no from pos_queue") != null && texts(root(pos)).contains("张店长"));
        customerNo = (String) server.one("select customer_no from pos_queue").get("CUSTOMER_NO");
        // Waits until the number shows in the customer cell and the local database holds that
        // customer, so each test starts with the customer known on both sides.
        waitFor(() -> texts(pos.findViewById(R.id.pos_customer_cell)).contains(customerNo)
                && MessagesStorage.getInstance().openReadableDb().getPosCustomerDao().queryBuilder()
                .where(PosCustomerDao.Properties.CustomerNo.eq(customerNo)).count() > 0);
    }

    @After
    public void tearDown() throws Exception {
        SignedInErp.stop(server);
    }

    /**
     * The screen the activity started for a result, created with its Intent. The POS screen is
     * paused meanwhile, as it is behind another screen (it then takes no scans).
     */
    private <T extends Activity> T opened(final Activity from, Class<T> type) throws Exception {
        // Starting another screen can be asynchronous, so the start is polled for first.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        if (from == pos) {
            posScreen.pause();
        }
        // Only peeked, so returned() can still take the same record with getNext.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // Fails at once if the screen started is not the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started Intent, so the screen sees the extras the caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    private void returned(Activity to, final Activity screen) throws Exception {
        // Result code and data are read only after the screen has finished.
        waitFor(screen::isFinishing);
        // Takes the started-for-result record off the queue, so the next opened() sees a newer
        // start; receiveResult needs its Intent to match the request.
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        if (to == pos) {
            posScreen.resume();
        }
    }

    private void waitForAmount(String amount) throws Exception {
        // Matches the amount cell text exactly, e.g. "12.80" must appear as "RMB \t12.80".
        waitFor(() -> texts(pos.findViewById(R.id.pos_shop_amount)).contains("RMB \t" + amount));
    }

    /** A scanned barcode, found by the goods selection it opens. */
    private void scan(String barcode) throws Exception {
        // No item is tapped here, so returned() completes only when the selection screen finishes
        // by itself for a barcode it resolves.
        pos.submitScanResult(barcode);
        returned(pos, opened(pos, PosMaterielDataSelectActivity.class));
    }

    /** Runs the main looper a while, for replies that should change nothing. */
    private static void settle() throws Exception {
        // Twenty rounds of 50 ms give one second of looper time, with short real sleeps so
        // background replies can be posted in between.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Taps the positive button of the dialog showing the text. */
    private static void confirm(final String text) throws Exception {
        // Waits for a showing alert whose message contains the text, so the positive button of an
        // earlier dialog is not tapped.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the entry of the POS menu, a grid that takes touches only. */
    private void menu(final String entry) throws Exception {
        pos.findViewById(R.id.pos_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridMenuCell.class, entry) != null);
        View cell = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridMenuCell.class, entry);
        // Centre of the cell in its parent's coordinates, where the parent grid expects its
        // touches.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The customer's order lines at the server: goods code, batch and batch number. */
    private String submittedLines(String customer) throws Exception {
        // Returns the list's toString, e.g. "[]" when nothing is submitted yet, which the batch
        // test compares as a literal.
        return server.query("select i.materiel_guid, i.batch_no, i.batch_number from pos_order_item i join pos_order o"
                + " on o.guid = i.order_guid where o.customer_no = ? order by i.materiel_guid", customer).toString();
    }

    /**
     * Setting the text and then firing the editor action is what the keyboard's search or done key
     * does.
     */
    private static void type(EditText field, String text, int action) {
        field.setText(text);
        field.onEditorAction(action);
    }

    @Test
    public void typedQueryPutsTheChosenGoodsIntoTheCart() throws Exception {
        pos.findViewById(R.id.pos_add_materiel).performClick();
        final PosMaterielDataSelectActivity select = opened(pos, PosMaterielDataSelectActivity.class);
        // The query matches several goods; the test waits for one match and then picks a different
        // one from the same list.
        type(find(root(select), EditText.class, null), "片", EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(root(select), DataSelectCell.class, "复方甘草片") != null);
        find(root(select), DataSelectCell.class, "维生素C片").performClick();
        returned(pos, select);

        // One unit of the picked goods.
        waitForAmount("12.80");
    }

    @Test
    public void aSellPackagesGoodsGoIntoTheCartTimesTheCount() throws Exception {
        // No POS menu entry leads here (PosActivity.handleMenuAction's branch for it sits behind a
        // second "id == -1"); this is the call that branch makes.
        Field presenter = PosActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((PosContract.PosPresenter) presenter.get(pos)).getDisplayText(null);
        final PosSellPackagesDataSelectActivity select = opened(pos, PosSellPackagesDataSelectActivity.class);
        type(find(root(select), EditText.class, null), "感冒", EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(root(select)).contains("感冒组合套餐"));
        ListView list = (ListView) select.findViewById(R.id.dataselect_list_main);
        // The row's middle block opens the package's goods; the rows' outer parts do not.
        list.getChildAt(0).findViewById(R.id.lib_dataselect_main_block_middle_container).performClick();
        waitFor(() -> texts(root(select)).contains("阿莫西林胶囊"));
        select.findViewById(R.id.dataselect_select_one).performClick();

        // The count dialog lives in the child fragment manager of the fragment in data_frame,
        // under the tag "extend".
        final Fragment packages = select.getSupportFragmentManager().findFragmentById(R.id.data_frame);
        waitFor(() -> packages.getChildFragmentManager().findFragmentByTag("extend") != null);
        final DialogFragment count = (DialogFragment) packages.getChildFragmentManager().findFragmentByTag("extend");
        ((EditText) count.getDialog().findViewById(R.id.pos_packages_fcount)).setText("2");
        count.getDialog().findViewById(R.id.pos_package_extend_ok).performClick();
        returned(pos, select);

        // The package's 阿莫西林胶囊 (sold by the 盒) goes in at the package's price to the cent.
        waitFor(() -> find(root(pos), POSCartGoodsCell.class, "数量(盒)") != null);
        String line = texts(find(root(pos), POSCartGoodsCell.class, "数量(盒)"));
        assertTrue(line, line.contains("商品价格|￥\t12.50|"));
        // 2 packages of 1 x 12.50 and 2 x 10.00
        waitForAmount("65.00");

        // Loose goods come first; the package's rows follow them and still show as the package.
        scan("6902345678903");
        waitFor(() -> find(root(pos), POSCartGoodsCell.class, "12.80") != null);
        assertTrue(texts(root(pos)), find(root(pos), PosSectionCell.class, "组合套餐") != null);
    }

    @Test
    public void theChosenMemberCardIsShownForTheShoppingCustomer() throws Exception {
        // The customer cell opens a dialog fragment whose first row leads to the member search.
        pos.findViewById(R.id.pos_customer_cell).performClick();
        waitFor(() -> pos.getSupportFragmentManager().findFragmentByTag("customerDailog") != null
                && pos.getSupportFragmentManager().findFragmentByTag("customerDailog").getView() != null);
        final DialogFragment menu = (DialogFragment) pos.getSupportFragmentManager().findFragmentByTag("customerDailog");
        ListView rows = find(menu.getView(), ListView.class, null);
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        final PosCustomerVIPSearchActivity search = opened(pos, PosCustomerVIPSearchActivity.class);
        // Search text typed into the scanner input and sent with the search action.
        type(find(root(search), ScannerInputView.class, null), "wxm", EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(root(search), VipCardCell.class, "王小明") != null);
        find(root(search), VipCardCell.class, "王小明").performClick();
        final CustomerVIPInfoActivity member = opened(search, CustomerVIPInfoActivity.class);
        waitFor(() -> find(root(member), ActionCell.class, "开始购物") != null);
        find(root(member), ActionCell.class, "开始购物").performClick();
        // Results go back innermost first: the member screen to the search, then the search to
        // POS.
        returned(search, member);
        returned(pos, search);

        // The member's mobile becomes the shopping customer's number.
        waitFor(() -> texts(pos.findViewById(R.id.pos_customer_cell)).contains("13700000003"));
        assertTrue(texts(pos.findViewById(R.id.pos_customer_cell)).contains("[VIP] VIP0001"));
        // The member's card is synced to the ERP without an error dialog.
        waitFor(() -> server.calls.contains("CloudPosFacade.SyncCustomerVIPInfo")
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // After settling, the latest dialog must still be the progress dialog; any alert shown
        // later would be the latest one, and its message is the failure text.
        settle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(shown).getMessage()), shown instanceof ProgressDialog);
    }

    @Test
    public void aNewShoppingCustomerGetsTheNextQueueNumber() throws Exception {
        pos.findViewById(R.id.pos_add_customer).performClick();
        final PosCustomerInputActivity input = opened(pos, PosCustomerInputActivity.class);
        // Asks for a generated number; the confirmation dialog then starts shopping.
        find(root(input), TextView.class, "自动生成购物客户序号").performClick();
        confirm("进行购物");
        returned(pos, input);

        // Replaces the last three characters with "002", e.g. "Q001" becomes "Q002".
        final String next = customerNo.substring(0, customerNo.length() - 3) + "002";
        waitFor(() -> texts(pos.findViewById(R.id.pos_customer_cell)).contains(next));
        // The first customer stays in the queue next to the new one.
        assertEquals(2, server.query("select customer_no from pos_queue").size());
    }

    @Test
    public void aPickedClerkSellsTheGoodsAddedAfter() throws Exception {
        pos.findViewById(R.id.pos_employee_cell).performClick();
        final PosDataSelectActivity clerks = opened(pos, PosDataSelectActivity.class);
        type(find(root(clerks), EditText.class, null), "李", EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(root(clerks), DataSelectCell.class, "李营业员") != null);
        find(root(clerks), DataSelectCell.class, "李营业员").performClick();
        returned(pos, clerks);
        waitFor(() -> texts(pos.findViewById(R.id.pos_employee_cell)).contains("李营业员"));

        scan("6902345678903");
        waitForAmount("12.80");
        // With goods in the cart, the new-customer button first offers to submit the order.
        pos.findViewById(R.id.pos_add_customer).performClick();
        confirm("是否提交订单");
        waitFor(() -> server.one("select i.guid from pos_order_item i join pos_order o on o.guid = i.order_guid"
                + " where o.customer_no = ?", customerNo) != null);
        // The clerk picked before the scan is stored on the order line.
        assertEquals("0102", server.one("select i.employee_guid from pos_order_item i join pos_order o on o.guid = i.order_guid"
                + " where o.customer_no = ?", customerNo).get("EMPLOYEE_GUID"));
    }

    /** Scans 阿莫西林胶囊 (23.50) and opens its cart line's editor, with the quantity buttons shown. */
    private PosCartGoodsModifyActivity scannedLineEdited() throws Exception {
        // Barcode of a goods at 23.50, as the total checked next shows.
        scan("6901234567892");
        waitForAmount("23.50");
        waitFor(() -> find(root(pos), POSCartGoodsCell.class, null) != null);
        find(root(pos), POSCartGoodsCell.class, null).performClick();
        final PosCartGoodsModifyActivity modify = opened(pos, PosCartGoodsModifyActivity.class);
        waitFor(() -> find(root(modify), PosEditQuantityCell.class, null) != null);
        return modify;
    }

    /** The store manager may change a line's price. */
    @Test
    public void aLinesPriceIsChangedItsQuantityCheckedAgainstTheStockAndTheTotalFollows() throws Exception {
        final PosCartGoodsModifyActivity modify = scannedLineEdited();
        ListView rows = find(root(modify), ListView.class, null);
        View priceRow = find(rows, TextView.class, "点击修改销售单价");
        // The price row is a list item, so it is clicked through the list with its own position.
        rows.performItemClick(priceRow, rows.getPositionForView(priceRow), 0);
        final POSGoodsShipModifyPriceActivity price = opened(modify, POSGoodsShipModifyPriceActivity.class);
        find(root(price), EditText.class, null).setText("20.00");
        // The first action bar item confirms the entered value.
        find(root(price), ActionBarMenu.class, null).getChildAt(0).performClick();
        returned(modify, price);
        find(root(modify), TextView.class, "手动输入").performClick();

        final POSGoodsShipModifyQuantityActivity quantity = opened(modify, POSGoodsShipModifyQuantityActivity.class);
        EditText field = find(root(quantity), EditText.class, null);
        // The stock warning appears as the text changes, before anything is confirmed.
        field.setText("121");
        assertTrue(texts(root(quantity)).contains("当前商品库存不足"));
        field.setText("3");
        find(root(quantity), ActionBarMenu.class, null).getChildAt(0).performClick();
        returned(modify, quantity);
        modify.findViewById(R.id.complete).performClick();
        returned(pos, modify);

        // 3 × 20.00 = 60.00.
        waitForAmount("60.00");
    }

    @Test
    public void plusOnAFractionalQuantityIsRefusedWhenItPassesTheStock() throws Exception {
        // Stock of the scanned goods lowered to 3, so 2.5 fits and 2.5 + 1 = 3.5 does not.
        server.update("update goods_stock set quantity = ? where goods_guid = ?", new BigDecimal("3"), "G-0001");
        final PosCartGoodsModifyActivity modify = scannedLineEdited();
        find(root(modify), TextView.class, "手动输入").performClick();
        final POSGoodsShipModifyQuantityActivity quantity = opened(modify, POSGoodsShipModifyQuantityActivity.class);
        find(root(quantity), EditText.class, null).setText("2.5");
        find(root(quantity), ActionBarMenu.class, null).getChildAt(0).performClick();
        returned(modify, quantity);

        find(root(modify), TextView.class, "+ 1").performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null
                && findText(ShadowToast.getLatestToast().getView(), "商品数量超出库存量") != null);
        modify.findViewById(R.id.complete).performClick();
        returned(pos, modify);
        // The refused plus leaves 2.5 × 23.50 = 58.75.
        waitForAmount("58.75");
    }

    @Test
    public void scannedMonitorCodesStayWithTheSoldLine() throws Exception {
        twoMonitorCodesScanned();

        // The new-customer button offers to submit the cart first.
        Map<String, Object> line = submittedThroughNewCustomer("i.materiel_guid, i.quantity, i.sn");
        // Goods code of the monitored goods inserted in setUp.
        assertEquals("1004", line.get("MATERIEL_GUID"));
        // compareTo ignores scale, so 2 and 2.000 both pass.
        assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) line.get("QUANTITY")));
        assertEquals(MONITOR_CODE_1 + "," + MONITOR_CODE_2, line.get("SN"));
    }

    /** Submits the cart through the new-customer button; returns the given columns of its order line at the server. */
    private Map<String, Object> submittedThroughNewCustomer(String columns) throws Exception {
        pos.findViewById(R.id.pos_add_customer).performClick();
        confirm("是否提交订单");
        waitFor(() -> server.one("select i.guid from pos_order_item i join pos_order o on o.guid = i.order_guid"
                + " where o.customer_no = ?", customerNo) != null);
        // The column list is joined into the SQL text; callers pass fixed column lists.
        return server.one("select " + columns + " from pos_order_item i"
                + " join pos_order o on o.guid = i.order_guid where o.customer_no = ?", customerNo);
    }

    /** Scans the monitored goods and enters two monitor codes for it: the cart holds 2 at 17.00. */
    private void twoMonitorCodesScanned() throws Exception {
        // A monitored goods opens the monitor-code screen after the goods selection.
        scan("6904567890125");
        final MonitorCodesActivity codes = opened(pos, MonitorCodesActivity.class);
        ScannerInputView code = (ScannerInputView) codes.findViewById(R.id.monitor_code_input);
        type(code, MONITOR_CODE_1, EditorInfo.IME_ACTION_DONE);
        // Each code is waited for on the list before the next is typed into the same field.
        waitFor(() -> texts(root(codes)).contains(MONITOR_CODE_1));
        type(code, MONITOR_CODE_2, EditorInfo.IME_ACTION_DONE);
        waitFor(() -> texts(root(codes)).contains(MONITOR_CODE_2));
        codes.findViewById(R.id.complete).performClick();
        returned(pos, codes);
        // 2 × 8.50 = 17.00.
        waitForAmount("17.00");
    }

    @Test
    public void aMonitorCodeRemovedInTheLineEditorIsNotSold() throws Exception {
        twoMonitorCodesScanned();

        waitFor(() -> find(root(pos), POSCartGoodsCell.class, null) != null);
        find(root(pos), POSCartGoodsCell.class, null).performClick();
        final PosCartGoodsModifyActivity modify = opened(pos, PosCartGoodsModifyActivity.class);
        waitFor(() -> find(root(modify), MonitorCell.class, MONITOR_CODE_2) != null);
        find(find(root(modify), MonitorCell.class, MONITOR_CODE_2), Button.class, "移除").performClick();
        modify.findViewById(R.id.complete).performClick();
        returned(pos, modify);
        // One code left, so the line drops to 1 × 8.50.
        waitForAmount("8.50");

        Map<String, Object> line = submittedThroughNewCustomer("i.quantity, i.sn");
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) line.get("QUANTITY")));
        assertEquals(MONITOR_CODE_1, line.get("SN"));
    }

    @Test
    public void goodsSoldByBatchAskForTheBatchAndTheLineKeepsThePickedOne() throws Exception {
        pos.submitScanResult("6900270000011");
        final PosMaterielDataSelectActivity select = opened(pos, PosMaterielDataSelectActivity.class);
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("dataselect") != null);
        // The batch choice is a dialog fragment tagged "dataselect" on the selection screen, and
        // both batches are offered.
        final View batches = ((DialogFragment) select.getSupportFragmentManager().findFragmentByTag("dataselect"))
                .getDialog().getWindow().getDecorView();
        waitFor(() -> find(batches, DataSelectCell.class, "H2409") != null);
        assertTrue(texts(batches), texts(batches).contains("H2405"));
        find(batches, DataSelectCell.class, "H2409").performClick();
        returned(pos, select);
        waitForAmount("32.00");

        pos.findViewById(R.id.pos_add_customer).performClick();
        confirm("是否提交订单");
        waitFor(() -> !submittedLines(customerNo).equals("[]"));
        // A single line carries the picked batch and its batch number.
        assertEquals("[{MATERIEL_GUID=1027, BATCH_NO=H2409, BATCH_NUMBER=PC2409003}]", submittedLines(customerNo));
    }

    @Test
    public void aRelatedGoodsPickedWhenAddingAGoodsGoesIntoTheCart() throws Exception {
        PosSettingActivity settings = Robolectric.buildActivity(PosSettingActivity.class).setup().get();
        // The setting is turned on from its own screen before the scan, so the scan proposes
        // related goods.
        tap(findText(root(settings), "启用商品关联销售"));
        scan("6901234567892");
        waitFor(() -> pos.getSupportFragmentManager().findFragmentByTag("materiel_realtedsales") != null);
        final View related = ((DialogFragment) pos.getSupportFragmentManager().findFragmentByTag("materiel_realtedsales"))
                .getDialog().getWindow().getDecorView();
        waitFor(() -> texts(related).contains("头孢克肟分散片"));
        assertTrue(texts(related), texts(related).contains("联合用药") && texts(related).contains("感染期间补充维生素C"));
        // the card's title sits in its tappable middle block
        ((View) find(related, TextView.class, "维生素C片").getParent()).performClick();
        related.findViewById(R.id.dataselect_select_one).performClick();
        // After the related pick a goods selection is started, and it finishes without a tap.
        returned(pos, opened(pos, PosMaterielDataSelectActivity.class));

        // 23.50 + 12.80
        waitForAmount("36.30");
    }

    @Test
    public void aSubmittedOrderPickedFromTheReceptionRecordsIsVoided() throws Exception {
        scan("6902345678903");
        waitForAmount("12.80");
        pos.findViewById(R.id.pos_add_customer).performClick();
        confirm("是否提交订单");
        // Submitting moves the customer cell on to the next customer.
        waitFor(() -> !texts(pos.findViewById(R.id.pos_customer_cell)).contains(customerNo));
        // the next customer's empty cart, loaded before the records are opened
        waitForAmount("0.00");

        menu("接待记录");
        // The records dialog is a platform DialogFragment, found in the platform fragment manager.
        android.app.DialogFragment records = (android.app.DialogFragment) pos.getFragmentManager()
                .findFragmentByTag("customerShopRecord");
        ListView list = find(records.getDialog().getWindow().getDecorView(), ListView.class, customerNo);
        View record = find(list, TextSettingsCell.class, customerNo);
        // Picking the submitted customer's record loads that order back into the cart.
        list.performItemClick(record, list.getPositionForView(record), 0);
        waitForAmount("12.80");

        menu("作废订单");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "是否作废当前订单?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The void is done once the server's order state reads "2"; the cart then empties.
        waitFor(() -> "2".equals(server.one("select state from pos_order where customer_no = ?", customerNo).get("STATE")));
        waitForAmount("0.00");
    }
}
