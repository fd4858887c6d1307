/*
 * Stock taking is run through InventoryMenuActivity against the test server, and each test checks
 * what its screen writes into the server's tables. menu() is the common start: it opens the menu
 * through InventoryMenuAction, activates the device and picks a plan; run() then taps one of the
 * menu's functions and builds the activity that tap started. pick() does what the framework does
 * for a start for result: it builds the picker from the recorded request, lets the test choose,
 * requires RESULT_OK and hands the result intent back to the opener. Tests needing earlier counts
 * insert rows straight into the server's tables.
 */
package com.welritor.erp.library.ui.inventory;

import static com.welritor.erp.library.SignedInServer.opened;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.texts;
import static com.welritor.erp.library.SignedInServer.toasted;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.k.a.InventoryMenuAction;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.components.DataSelectCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Stock-taking against the server replacement: the menu activates the device and lists the open
 * plans of the method for picking; a count (of a batch the goods' batches are picked from) and a spot
 * check of the picked goods reach the server, the plan's spot check is completed (抽盘完成), a re-count
 * table made from the devices' counts lists the goods to re-count and takes their re-count, and a
 * store's stock-take lists the scopes and completes the plan of the scope picked.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryScreensTest {
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        // No server is known yet: the inventory facade an earlier test connected to is gone.
        SessionManager.getInstance().removeFacades();
        erp = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    /**
     * The intent must target the expected class, so a wrong start fails here instead of building
     * the wrong screen.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the picker a screen opened for a result and hands its result back. */
    private <T extends Activity> T pick(Activity opener, Class<T> type, java.util.function.Consumer<T> choose) throws Exception {
        // A start for result is recorded in both the for-result queue and the plain started queue;
        // taking the head of the plain queue here (and checking it is the same intent) keeps it
        // from being mistaken for a later start by run() or a waitFor on peekNextStartedActivity.
        ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
        assertTrue(request.intent.filterEquals(shadowOf(opener).getNextStartedActivity()));
        T picker = show(type, request.intent);
        choose.accept(picker);
        // The picker delivers its choice by finishing, so wait for that, require RESULT_OK, then
        // pass its result intent to the opener as onActivityResult would get it.
        erp.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(opener).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    /** The menu with this device activated (PD01) and the plan picked among those of December. */
    private InventoryMenuActivity menu(String plan) throws Exception {
        MenuModel model = new MenuModel();
        model.name = "盘点管理";
        // The menu action's start is recorded as an intent, which show() checks and builds.
        InventoryMenuActivity menu = show(InventoryMenuActivity.class, opened(host -> new InventoryMenuAction(host, model).run()));
        // Before activation the device code reads 請激活-style placeholder 请激活...; the operator row
        // shows the signed-in user's name.
        erp.shows(menu, "请激活...|");
        assertTrue(texts(screen(menu)).contains("操作人员|张店长|"));
        tap(screen(menu), "激活盘点机设备");
        erp.shows(menu, "盘点机编号|PD01|");

        tap(screen(menu), "请选择...");
        // Plans are picked by searching 12月 in the plan picker; plans of other months or of 自盘
        // must not be listed.
        pick(menu, InventoryBillNoSelectActivity.class, plans -> {
            try {
                ((EditText) plans.findViewById(R.id.input)).setText("12月");
                plans.findViewById(R.id.query).performClick();
                erp.shows(plans, "中山路店12月中药抽盘");
                String shown = texts(screen(plans));
                assertFalse(shown, shown.contains("11月") || shown.contains("自盘"));
                // Each row whose text contains the plan name is clicked, and that click is what
                // finishes the picker with the plan.
                for (DataSelectCell row : views(screen(plans), DataSelectCell.class)) {
                    if (texts(row).contains(plan)) {
                        row.performClick();
                    }
                }
            } catch (Exception e) {
                // The chooser is a Consumer, which cannot throw checked exceptions, so any
                // exception is wrapped in an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
        erp.shows(menu, "盘点方案|" + plan + "|");
        return menu;
    }

    /** The window of the dialog shown last, laid out so its list makes its rows. */
    private static View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** The popup shown last, laid out so its list makes its rows. */
    private static View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup is read from the application's shadow, as a popup window is not a
        // dialog.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** Taps the menu's function and shows the screen it opens. */
    private <T extends Activity> T run(InventoryMenuActivity menu, String function, Class<T> type) throws Exception {
        tap(screen(menu), function);
        // The start can come later than the tap, so wait for it before taking the intent.
        erp.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return show(type, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void planPickedInTheMenuGetsTheCountedQuantity() throws Exception {
        InventoryActivity count = run(menu("中山路店12月全盘"), "盘点", InventoryActivity.class);
        // The scan is submitted only after the screen has made its GetInventoryMaterielSelectType
        // call, so its loading is done first.
        erp.waitFor(() -> erp.server.calls.contains("CloudInventoryFacade.GetInventoryMaterielSelectType"));
        ((EditText) count.findViewById(R.id.scancode_value)).setText("阿莫西林");
        count.findViewById(R.id.scancode_submit).performClick();
        // The chooser does nothing: with a single goods found, the picker finishes with it on its
        // own.
        pick(count, InventoryMaterielSelectActivity.class, goods -> { });
        erp.shows(count, "阿莫西林胶囊|");
        ((EditText) count.findViewById(R.id.inventory_concrete_quantity)).setText("3");
        count.findViewById(R.id.inventory_check).performClick();
        // After the success toast, the plan's count row must hold 3, the device PD01 and goods
        // code 1001.
        erp.waitFor(() -> toasted("成功"));

        Map<String, Object> counted = erp.server.one("select n.quantity, n.device_code, g.code from inventory_count n"
                + " join goods g on g.guid = n.goods_guid where n.bill_no = 'PD202412001'");
        // compareTo rather than equals, since BigDecimal.equals also compares scale and 3 would
        // not equal 3.00.
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) counted.get("QUANTITY")));
        assertEquals("PD01", counted.get("DEVICE_CODE"));
        assertEquals("1001", counted.get("CODE"));
    }

    @Test
    public void countOfABatchPlanTakesTheBatchPickedAmongTheGoodsBatches() throws Exception {
        // 10 boxes of the batch 20240610 were counted for the plan before.
        erp.server.update("insert into inventory_count (bill_no, device_code, goods_guid, batch_no, quantity) values"
                + " ('PD202412002', 'PD01', 'G-0001', '20240610', 10)");
        InventoryActivity count = run(menu("中山路店12月中药抽盘"), "盘点", InventoryActivity.class);
        erp.waitFor(() -> erp.server.calls.contains("CloudInventoryFacade.GetInventoryMaterielSelectType"));
        ((EditText) count.findViewById(R.id.scancode_value)).setText("阿莫西林");
        count.findViewById(R.id.scancode_submit).performClick();
        pick(count, InventoryMaterielSelectActivity.class, goods -> {
            try {
                // the one goods found is taken, and the plan counts by batch: its batches to pick from
                // (every start is also listed with the starts for a result, where the screens opened
                // before this one stay listed, so the wait is for a start in the other list)
                erp.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
                // The batch picker is opened by the goods picker, so here the goods picker is the
                // opener that gets the batch back.
                pick(goods, InventoryBatchNoSelectActivity.class, batches -> {
                    try {
                        erp.shows(batches, "20240610");
                        String shown = texts(screen(batches));
                        // Besides the batch already counted, the other batch is listed with its
                        // quantity of 80.
                        assertTrue(shown, shown.contains("20240315") && shown.contains("80"));
                        for (DataSelectCell row : views(screen(batches), DataSelectCell.class)) {
                            if (texts(row).contains("20240610")) {
                                row.performClick();
                            }
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        erp.shows(count, "批号|20240610|");
        // The checked quantity shows the 10 counted earlier for that batch, formatted with two
        // places.
        assertEquals("10.00", ((TextView) count.findViewById(R.id.inventory_checked_quantity)).getText().toString());
        ((EditText) count.findViewById(R.id.inventory_concrete_quantity)).setText("30");
        count.findViewById(R.id.inventory_check).performClick();
        erp.waitFor(() -> toasted("成功"));

        // The inserted 10 is also a row for this plan, batch and device, so ordering by id
        // descending takes the newest row, which must hold 30.
        assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) erp.server.one("select quantity from inventory_count"
                + " where bill_no = 'PD202412002' and batch_no = '20240610' and device_code = 'PD01' order by id desc").get("QUANTITY")));
    }

    @Test
    public void storeStockTakeListsTheScopesAndCompletesThePlanOfThePickedScope() throws Exception {
        // Switching the company's inventory config to this store form makes the menu show a 盘点范围
        // (scope) row.
        erp.server.update("update inventory_config set config = 'STORE[1,2]' where company_code = 'YK100'");
        MenuModel model = new MenuModel();
        model.name = "盘点管理";
        InventoryMenuActivity menu = show(InventoryMenuActivity.class, opened(host -> new InventoryMenuAction(host, model).run()));
        erp.shows(menu, "盘点范围|请选择...|");
        // the device's own code looked up (加载中... until then): not activated yet
        erp.shows(menu, "盘点机编号|请激活...|");
        tap(screen(menu), "激活盘点机设备");
        erp.shows(menu, "盘点机编号|PD01|");

        tap(screen(menu), "请选择...");
        // The scope picker is handled by hand rather than through pick(), taking only the
        // for-result request, and its search is run by the keyboard's search action.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        InventoryScopeSelectActivity scopes = show(InventoryScopeSelectActivity.class, request.intent);
        EditText input = (EditText) scopes.findViewById(R.id.input);
        input.setText("中山");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        erp.shows(scopes, "0001\t-\t益康大药房中山路店|");
        tap(screen(scopes), "0001\t-\t益康大药房中山路店");
        erp.waitFor(scopes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scopes).getResultCode());
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scopes).getResultIntent());
        erp.shows(menu, "盘点范围|益康大药房中山路店|");

        // the store plan of the scope is asked for and completed
        tap(screen(menu), "盘点完成");
        // Completion opens a dialog fragment tagged inventory_complete, which lists the scope's
        // store plan by its number after '#'.
        erp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("inventory_complete") != null);
        View done = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("inventory_complete")).getDialog()
                .getWindow().getDecorView();
        assertTrue(texts(done), texts(done).contains("#MD202412001|"));
        done.findViewById(R.id.exec_inventory_complete).performClick();
        erp.waitFor(() -> texts(done).contains("盘点完成|"));
        // The completed plan's STATE is "1" on the server.
        assertEquals("1", erp.server.one("select state from inventory_plan where bill_no = 'MD202412001'").get("STATE"));
    }

    @Test
    public void spotCheckOfTheMenusPlanReachesTheServer() throws Exception {
        InventorySpotCheckActivity check = run(menu("中山路店12月中药抽盘"), "抽盘", InventorySpotCheckActivity.class);
        erp.waitFor(() -> erp.server.calls.contains("CloudInventoryFacade.GetInventoryMaterielSelectType"));
        ((EditText) check.findViewById(R.id.scancode_value)).setText("板蓝根");
        check.findViewById(R.id.scancode_submit).performClick();
        // The spot check's goods picker carries the 抽盘商品选择 title and takes the single match
        // without a tap.
        pick(check, InventoryMaterielSelectActivity.class, goods -> assertTrue(texts(screen(goods)).contains("抽盘商品选择|")));
        erp.shows(check, "板蓝根颗粒|");
        // Both the goods name and its maker are shown before the quantity is entered.
        erp.shows(check, "广州白云山|");
        ((EditText) check.findViewById(R.id.inventory_concrete_quantity)).setText("5");
        check.findViewById(R.id.inventory_check).performClick();
        erp.waitFor(() -> toasted("成功"));

        Map<String, Object> checked = erp.server.one("select k.quantity, k.device_code, g.code from inventory_spot_check k"
                + " join goods g on g.guid = k.goods_guid where k.bill_no = 'PD202412002'");
        assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) checked.get("QUANTITY")));
        assertEquals("PD01", checked.get("DEVICE_CODE"));
        assertEquals("1003", checked.get("CODE"));
    }

    @Test
    public void spotCheckCompleteOfTheMenusPlanIsStoredOnTheServer() throws Exception {
        InventoryMenuActivity menu = menu("中山路店12月中药抽盘");
        tap(screen(menu), "抽盘完成");
        // Completing the spot check opens a dialog fragment tagged inventory_spotcheck_complete.
        erp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("inventory_spotcheck_complete") != null);
        View done = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("inventory_spotcheck_complete")).getDialog()
                .getWindow().getDecorView();
        tap(done, "完成抽盘");
        // On success the dialog text changes to 抽盘完成 with a 关闭 button, and the server records the
        // plan's scope 0001 as done.
        erp.waitFor(() -> texts(done).contains("|抽盘完成|关闭|"));
        assertEquals("0001", erp.server.one("select scope_code from inventory_spot_check_done where bill_no = 'PD202412002'").get("SCOPE_CODE"));
    }

    @Test
    public void reCountTableListsTheGoodsOffTheBookAndTakesTheirReCount() throws Exception {
        InventoryMenuActivity menu = menu("中山路店12月全盘");
        // PD01 counted 阿莫西林 and 头孢克肟 as booked (120, 60) and 6 bottles of 维生素C short of the book (36).
        erp.server.update("insert into inventory_count (bill_no, device_code, goods_guid, quantity) values"
                + " ('PD202412001', 'PD01', 'G-0001', 120), ('PD202412001', 'PD01', 'G-0002', 30), ('PD202412001', 'PD01', 'G-0027', 60)");
        InventoryAgainTableActivity table = run(menu, "复盘表", InventoryAgainTableActivity.class);
        // The device dialog lists PD01 once the server answers, so dialog() is read again inside
        // the wait; PD01 is selected and confirmed.
        tap(screen(table), "设置设备");
        erp.waitFor(() -> texts(dialog()).contains("PD01|"));
        View devices = dialog();
        tap(devices, "PD01");
        tap(devices, "确定");
        tap(screen(table), "生成复盘表");
        // Generating the table finishes the screen and toasts its success.
        erp.waitFor(table::isFinishing);
        assertTrue(toasted("生成复盘表成功"));

        InventoryAgainActivity again = run(menu, "复盘", InventoryAgainActivity.class);
        erp.shows(again, "维生素C片|");
        // Only goods off the book get a re-count, so the single entry 1/1 is the short goods,
        // showing its counted 30.00.
        assertTrue(texts(screen(again)).contains("复盘 1/1|"));
        assertEquals("30.00", ((TextView) again.findViewById(R.id.inventory_checked_quantity)).getText().toString());
        ((EditText) again.findViewById(R.id.inventory_concrete_quantity)).setText("36");
        again.findViewById(R.id.inventory_check).performClick();
        erp.waitFor(() -> toasted("成功"));

        Map<String, Object> recounted = erp.server.one("select r.quantity, r.device_code, g.code from inventory_recount r"
                + " join goods g on g.guid = r.goods_guid where r.bill_no = 'PD202412001'");
        // The re-count row holds 36, the device PD01 and goods code 1002.
        assertEquals(0, new BigDecimal("36").compareTo((BigDecimal) recounted.get("QUANTITY")));
        assertEquals("PD01", recounted.get("DEVICE_CODE"));
        assertEquals("1002", recounted.get("CODE"));
    }

    @Test
    public void theQuantityMenuLeavesADecimalReCountAsTyped() throws Exception {
        InventoryMenuActivity menu = menu("中山路店12月全盘");
        // A re-count row is written directly: book quantity 36, counted 30.
        erp.server.update("insert into inventory_recount (guid, bill_no, scope_code, goods_guid, book_quantity, counted_quantity)"
                + " values ('R-0001', 'PD202412001', '0001', 'G-0002', 36, 30)");
        InventoryAgainActivity again = run(menu, "复盘", InventoryAgainActivity.class);
        erp.shows(again, "维生素C片|");
        EditText quantity = (EditText) again.findViewById(R.id.inventory_concrete_quantity);
        quantity.setText("35.5");
        again.findViewById(R.id.inventory_quantity_func).performClick();
        // After +1 the field still reads 35.5, so the quantity menu leaves a decimal entry as
        // typed.
        tap(popup(), "+1");
        assertEquals("35.5", quantity.getText().toString());
    }
}
