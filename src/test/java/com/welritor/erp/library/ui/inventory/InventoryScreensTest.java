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
import android.widget.EditText;

import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.k.a.InventoryMenuAction;
import com.welritor.erp.library.model.MenuModel;
import com.welritor.erp.library.ui.components.DataSelectCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Stock-taking against the server replacement: the menu activates the device and lists the open
 * plans of the method for picking, and a count of the picked goods reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryScreensTest {
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        erp = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the picker a screen opened for a result and hands its result back. */
    private <T extends Activity> T pick(Activity opener, Class<T> type, java.util.function.Consumer<T> choose) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
        assertTrue(request.intent.filterEquals(shadowOf(opener).getNextStartedActivity()));
        T picker = show(type, request.intent);
        choose.accept(picker);
        erp.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(opener).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void planPickedInTheMenuGetsTheCountedQuantity() throws Exception {
        MenuModel model = new MenuModel();
        model.name = "盘点管理";
        InventoryMenuActivity menu = show(InventoryMenuActivity.class, opened(host -> new InventoryMenuAction(host, model).run()));
        erp.shows(menu, "请激活...|");
        assertTrue(texts(screen(menu)).contains("操作人员|张店长|"));
        tap(screen(menu), "激活盘点机设备");
        erp.shows(menu, "盘点机编号|PD01|");

        tap(screen(menu), "请选择...");
        pick(menu, InventoryBillNoSelectActivity.class, plans -> {
            try {
                ((EditText) plans.findViewById(R.id.input)).setText("12月");
                plans.findViewById(R.id.query).performClick();
                erp.shows(plans, "中山路店12月中药抽盘");
                String shown = texts(screen(plans));
                assertFalse(shown, shown.contains("11月") || shown.contains("自盘"));
                for (DataSelectCell row : views(screen(plans), DataSelectCell.class)) {
                    if (texts(row).contains("中山路店12月全盘")) {
                        row.performClick();
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        erp.shows(menu, "盘点方案|中山路店12月全盘|");

        tap(screen(menu), "盘点");
        erp.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        InventoryActivity count = show(InventoryActivity.class, shadowOf(menu).getNextStartedActivity());
        erp.waitFor(() -> erp.server.calls.contains("CloudInventoryFacade.GetInventoryMaterielSelectType"));
        ((EditText) count.findViewById(R.id.scancode_value)).setText("阿莫西林");
        count.findViewById(R.id.scancode_submit).performClick();
        pick(count, InventoryMaterielSelectActivity.class, goods -> { });
        erp.shows(count, "阿莫西林胶囊|");
        ((EditText) count.findViewById(R.id.inventory_concrete_quantity)).setText("3");
        count.findViewById(R.id.inventory_check).performClick();
        erp.waitFor(() -> toasted("成功"));

        Map<String, Object> counted = erp.server.one("select n.quantity, n.device_code, g.code from inventory_count n"
                + " join goods g on g.guid = n.goods_guid where n.bill_no = 'PD202412001'");
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) counted.get("QUANTITY")));
        assertEquals("PD01", counted.get("DEVICE_CODE"));
        assertEquals("1001", counted.get("CODE"));
    }
}
