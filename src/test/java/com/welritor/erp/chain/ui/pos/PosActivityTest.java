/*
 * Drives a complete POS sale in Robolectric against a StubServer. setUp points the session at the
 * stub, logs in and picks the printer I/O type. openPos then waits for the server-issued customer
 * number to reach both the screen and the local database. scan and checkout hand intents between
 * the separately built activities by hand. The two tests differ only in the battery level in force
 * when the slip is printed. SerialPort.received(PRINTER) is reset just before checkout, so the
 * bytes read afterwards hold only that print.
 */
package com.welritor.erp.chain.ui.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCustomerDao;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.extend.pos.obmpos.SerialPort;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A POS sale against the server replacement: goods scanned into the cart of a new shopping
 * customer give the cart total, and checkout prints the take-number slip on the configured OBM
 * printer and submits the order; a battery under 20 % blocks the print.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityTest {
    /** The OBM terminal's printer port; what it is sent is recorded by the stand-in (stubs/). */
    static final String PRINTER = "/dev/ttyHSL1";
    private StubServer server;
    private Application app;
    private String customerNo;

    @Before
    public void setUp() throws Exception {
        // The loader's static context must be set before the connection manager and storage below
        // are used.
        app = RuntimeEnvironment.getApplication();
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        // Closes any local database a previous test left open, so this test's reads start on a
        // fresh open.
        MessagesStorage.getInstance().close();
        server = new StubServer();
        // start(0) returns the port the facade URL is built from, so the app's HTTP calls reach
        // this test's stub.
        SessionManager.getInstance().saveFacade("facade_app", "http://127.0.0.1:" + server.start(0) + "/erp");
        SessionManager.getInstance().updateFacadeDb("facade_app", "01", "益康连锁账套");
        // The one-element array lets the anonymous callback set a flag the enclosing method can
        // read.
        final boolean[] loggedIn = {false};
        LoginHelper.login(app, "facade_app", "admin", "123456", new LoginCallback() {
            @Override
            public void onSuccess(String facade) {
                loggedIn[0] = true;
            }

            // onError and onFailure leave the flag false, so a rejected login ends in the "timed
            // out" assertion in setUp rather than in a later test step.
            @Override
            public void onError(String facade, String message) {
            }

            @Override
            public void onFailure(String facade, String message) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0];
            }
        });
        // Selects the printer I/O type that checkout prints through; its output is recorded under
        // PRINTER.
        PosSettings.setIoType(app, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls condition for up to 15 s. Each round advances the paused main looper by 20 ms so
     * posted UI work runs, then sleeps 5 ms so background HTTP and database threads can progress.
     * The final call decides the result, so a condition that turns true on the deadline still
     * passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Depth-first, pre-order search for the first TextView whose whole text equals text. A partial
     * match is not found, and the method returns null when nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A scan on the POS screen, picked in the goods selection screen it opens. */
    private void scan(final PosActivity pos, String barcode) throws Exception {
        // The selection screen is started asynchronously after the scan, so it is polled for.
        pos.submitScanResult(barcode);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (started[0] == null) {
                    // getNextStartedActivity consumes the intent, so it is cached once seen rather
                    // than fetched again on each poll.
                    started[0] = shadowOf(pos).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        // The selection screen picks the scanned goods and finishes by itself; the wait ends once
        // isFinishing turns true.
        final Activity select = Robolectric.buildActivity(PosMaterielDataSelectActivity.class, started[0]).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return select.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The two activities were built separately, so nothing routes the result back; it is
        // handed to the POS screen under request code 2.
        pos.onActivityResult(2, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** The POS screen, once it shows the new shopping customer whose number it took. */
    private PosActivity openPos() throws Exception {
        // The extra names the bill template the POS screen opens with.
        final PosActivity pos = Robolectric.buildActivity(PosActivity.class,
                new Intent().putExtra("extra_billtemplateguid", "POS-SELLOUT")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Opening takes a queue number from the server; the wait also covers the employee
                // cell filling in from the login.
                return server.one("select customer_no from pos_queue") != null
                        && findText(pos.findViewById(R.id.pos_employee_cell), "张店长") != null;
            }
        });
        customerNo = (String) server.one("select customer_no from pos_queue").get("CUSTOMER_NO");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The number must show in the customer cell and be stored locally before scans, or
                // the cart could be attached to no customer.
                return findText(pos.findViewById(R.id.pos_customer_cell), customerNo) != null
                        && MessagesStorage.getInstance().openReadableDb().getPosCustomerDao().queryBuilder()
                        .where(PosCustomerDao.Properties.CustomerNo.eq(customerNo)).count() > 0;
            }
        });
        // Runs any UI work still queued so the first scan starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return pos;
    }

    /** Checkout from the cart's total: the order preview it opens. */
    private static Activity checkout(PosActivity pos) {
        // Tapping the total starts the preview synchronously, so no polling is needed here.
        pos.findViewById(R.id.pos_shop_amount).performClick();
        Intent checkout = shadowOf(pos).getNextStartedActivity();
        assertEquals(PosSubmitPreviewActivity.class.getName(), checkout.getComponent().getClassName());
        return Robolectric.buildActivity(PosSubmitPreviewActivity.class, checkout).setup().get();
    }

    @Test
    public void cartTotalAndCheckoutPrintsTheSlipAndSubmitsTheOrder() throws Exception {
        final PosActivity pos = openPos();
        // The first barcode is scanned twice, so it becomes one cart line with quantity 2, not two
        // lines.
        scan(pos, "6901234567892");
        scan(pos, "6901234567892");
        scan(pos, "6902345678903");
        final View amount = pos.findViewById(R.id.pos_shop_amount);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expected total: 2 × 23.50 (line amount 47.00) + 12.80 = 59.80, matching the
                // order lines checked at the end.
                return findText(amount, "RMB \t59.80") != null;
            }
        });
        // The cart labels the scanned line with its goods name (followed by a tab, as the cart writes it).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(pos.findViewById(android.R.id.list), "阿莫西林胶囊\t") != null;
            }
        });

        SerialPort.received(PRINTER).reset();
        final Activity preview = checkout(pos);
        // The submit-and-print button is found by its label; the preview finishes with RESULT_OK
        // only after the order is accepted.
        findText(preview.getWindow().getDecorView(), "提交并打印清单").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The printer receives GBK-encoded text, so the recorded bytes are decoded with the same
        // charset before searching.
        String printed = new String(SerialPort.received(PRINTER).toByteArray(), Charset.forName("GBK"));
        assertTrue(printed, printed.contains("购物清单 取号联"));
        assertTrue(printed, printed.contains(customerNo));
        assertTrue(printed, printed.contains("此购物序号，在结账时提供给药店营业员进行付款结算使用"));
        // Ordering by materiel_guid makes row 0 the twice-scanned goods 1001 and row 1 the goods
        // 1002.
        List<Map<String, Object>> lines = server.query("select i.materiel_guid, i.quantity, i.unit_price, i.amount"
                + " from pos_order_item i join pos_order o on o.guid = i.order_guid where o.customer_no = ?"
                + " order by i.materiel_guid", customerNo);
        assertEquals(2, lines.size());
        assertEquals("1001", lines.get(0).get("MATERIEL_GUID"));
        // compareTo is used because BigDecimal.equals would also compare scale, so 2 and 2.00
        // would differ.
        assertEquals(0, new java.math.BigDecimal("2").compareTo((java.math.BigDecimal) lines.get(0).get("QUANTITY")));
        assertEquals(0, new java.math.BigDecimal("47.00").compareTo((java.math.BigDecimal) lines.get(0).get("AMOUNT")));
        assertEquals("1002", lines.get(1).get("MATERIEL_GUID"));
        assertEquals(0, new java.math.BigDecimal("12.80").compareTo((java.math.BigDecimal) lines.get(1).get("AMOUNT")));
    }

    @Test
    public void batteryUnderTwentyPercentBlocksPrintingTheSlip() throws Exception {
        final PosActivity pos = openPos();
        scan(pos, "6902345678903");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(pos.findViewById(R.id.pos_shop_amount), "RMB \t12.80") != null;
            }
        });
        // A sticky battery broadcast of level 15 over scale 100 puts the battery at 15 %, under
        // the 20 % limit.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
        SerialPort.received(PRINTER).reset();
        final Activity preview = checkout(pos);
        findText(preview.getWindow().getDecorView(), "提交并打印清单").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast holds the low-battery message, and the preview stays open with nothing
                // printed.
                return ShadowToast.getLatestToast() != null
                        && findText(ShadowToast.getLatestToast().getView(), "打印设备电量低于20%，不允许打印！") != null;
            }
        });
        assertFalse(preview.isFinishing());
        String printed = new String(SerialPort.received(PRINTER).toByteArray(), Charset.forName("GBK"));
        assertFalse(printed, printed.contains("购物清单"));
    }
}
