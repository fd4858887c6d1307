/*
 * Before each test, starts the server through SignedInErp and points the app_server facade at it.
 * The tests then drive the delivery order list and detail screens and check the server's
 * ship_order table after each step of a delivery. The order of setUp matters: the facade address,
 * token and company data are stored first, and the cached facade token and auth header are dropped
 * last, so the next request is built from the new values.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.SignedInErp.find;
import static com.welritor.erp.chain.SignedInErp.root;
import static com.welritor.erp.chain.SignedInErp.texts;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.ui.cells.ShippingOrderCell;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The delivery orders of the signed-in ERP user against the server replacement: the list shows the
 * operator's orders still to deliver, and an order's detail starts and completes its delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingOrdersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInErp.start();
        AuthPreferences.setCompanyCode("YK100");
        AuthPreferences.setPhoneNumber("13800000001");
        // start(0) returns the port the server listens on, and that port becomes part of the
        // app_server facade address.
        SessionManager.getInstance().saveFacade("app_server", "http://127.0.0.1:" + server.start(0) + "/app/");
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        CompanyPrefs.saveCompanyInfo("SHOP-YK100", "yk100#chainapp");
        AppFacadeToken.getInstance().invalidate();
        AuthHeaderCache.getInstance().invalidate();
    }

    @After
    public void tearDown() throws Exception {
        SignedInErp.stop(server);
    }

    /**
     * Waits until a TextView with the button's text is shown, then finds it again before clicking,
     * so a view replaced during loading is not the one clicked.
     */
    private static void tap(final android.app.Activity activity, final String button) throws Exception {
        waitFor(() -> find(root(activity), TextView.class, button) != null);
        find(root(activity), TextView.class, button).performClick();
    }

    @Test
    public void listedOrderIsDeliveredFromItsDetail() throws Exception {
        // the SHIPPING_ORDER tile hands on the ERP user of its facade as the operator
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipOrderListActivity.class).putExtra("KEY_OPERATOR", "admin");
        final ShipOrderListActivity list = Robolectric.buildActivity(ShipOrderListActivity.class, intent).setup().get();
        // The list fills from the server asynchronously, so the test waits for the order number
        // before reading the texts.
        waitFor(() -> texts(root(list)).contains("订单号:O2O2412010001"));
        String shown = texts(root(list));
        assertTrue(shown, shown.contains("|1|等待配送|"));
        // Two other orders in the server's data must stay off the list.
        assertFalse(shown, shown.contains("O2O2411300001") || shown.contains("O2O2412010002"));

        find(root(list), ShippingOrderCell.class, "O2O2412010001").performClick();
        // The detail screen is built from the intent that the cell's click started on the list.
        final ShippingOrderInfoActivity detail = Robolectric.buildActivity(ShippingOrderInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(root(detail)).contains("阿莫西林胶囊"));
        shown = texts(root(detail));
        assertTrue(shown, shown.contains("货物清单(共3个商品)") && shown.contains("维生素C片") && shown.contains("中山路100号3栋201"));

        tap(detail, "开始配送");
        waitFor(() -> texts(root(detail)).contains("配送完成"));
        // The result keys come back in upper case, which is how the asserts below read them.
        Map<String, Object> order = server.one("select ship_state, notify_phone from ship_order where guid = 'SH-0001'");
        // Starting a delivery leaves ship_state at 0 and records the notify phone.
        assertEquals(0, order.get("SHIP_STATE"));
        assertEquals("13600000005", order.get("NOTIFY_PHONE"));

        Thread.sleep(1000); // the button takes one tap a second
        tap(detail, "配送完成");
        // Completing the delivery sets ship_state to 1. Calling equals on Integer.valueOf(1) keeps
        // the check false, rather than throwing, while the value is still missing.
        waitFor(() -> Integer.valueOf(1).equals(server.one("select ship_state from ship_order where guid = 'SH-0001'").get("SHIP_STATE")));
    }
}
