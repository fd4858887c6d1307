/*
 * Walks the monitor code flow from the receipts screen to the upload screen against a signed-in
 * ERP test server. The receipts screen is opened through the navigator with a query typed in. It
 * searches the server's receipts and opens the upload screen for the tapped one. Codes are added
 * one at a time through the screen's own checks, then uploaded and read back from the server's
 * monitor_code table. A second test checks that one press of Enter, sent as a down and an up
 * event, makes exactly one receipt query.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.library.scanner.components.ScannerInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Drug monitor codes collected for a receipt found by its serial number's last digits, uploaded
 * to the ERP application server, which keeps them under the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorCodeTest {
    private SignedInServer app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
        app.erpLogin();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Types a code into the scanner input and presses the add button, then runs the main looper so
     * any toast and list update are in place before the caller checks them.
     */
    private static void add(Activity upload, String code) {
        ((ScannerInputView) upload.findViewById(R.id.monitor_code_input)).setText(code);
        upload.findViewById(R.id.add_to_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receipts screen as the app opens it, with the query typed into its input. */
    private static MonitorCodeCollectionActivity receiptsWithQuery(String query) throws Exception {
        // A plain host starts the receipts screen, so the screen gets the same intent the app's
        // navigator builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMonitorCode(host);
        MonitorCodeCollectionActivity receipts = launch(MonitorCodeCollectionActivity.class, started(host));
        find(root(receipts), ScannerInputView.class).setText(query);
        return receipts;
    }

    @Test
    public void codesCollectedForAReceiptAreStoredUnderIt() throws Exception {
        MonitorCodeCollectionActivity receipts = receiptsWithQuery("0001");
        find(root(receipts), ImageButton.class).performClick();
        awaitText(root(receipts), "XS202412020001");
        // A query on the last digits "0001" returns two receipts from the test server.
        assertEquals(2, find(root(receipts), ListView.class).getAdapter().getCount());
        tap(findText(root(receipts), "XS202412020001"));

        final MonitorCodeUploadActivity upload = launch(MonitorCodeUploadActivity.class, started(receipts));
        // Trace of the adds below: ...789 is accepted; the code starting with 7 is rejected with
        // the toast checked next; ...780 is accepted; ...789 again is refused as a duplicate. The
        // list therefore ends with two codes.
        add(upload, "81234567890123456789");
        add(upload, "71234567890123456789");
        assertEquals("电子监管码规定数字8开头", ShadowToast.getTextOfLatestToast());
        add(upload, "81234567890123456780");
        add(upload, "81234567890123456789");
        assertEquals("电子监管码 81234567890123456789 已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ListView) upload.findViewById(R.id.list)).getAdapter().getCount());

        upload.findViewById(R.id.upload_cloud).performClick();
        // The upload finishes later, so the test waits for the dialog whose message starts with
        // "成功上传", not for just any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("成功上传"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("成功上传 2 个电子监管码,是否继续采集单据#XS202412020001?", String.valueOf(shadowOf(done).getMessage()));
        // Column keys come back in upper case. Ordered by code, ...780 sorts before ...789, so it
        // is row 0, and both rows carry the receipt number.
        List<Map<String, Object>> stored = app.server.query("select code, bill_no from monitor_code order by code");
        assertEquals(2, stored.size());
        assertEquals("81234567890123456780", stored.get(0).get("CODE"));
        assertTrue(stored.toString(), "XS202412020001".equals(stored.get(0).get("BILL_NO"))
                && "XS202412020001".equals(stored.get(1).get("BILL_NO")));
    }

    @Test
    public void oneEnterPressSearchesOnce() throws Exception {
        MonitorCodeCollectionActivity receipts = receiptsWithQuery("0001");
        // Both the down and the up event of a single Enter press are sent, because the point of
        // the test is that the pair causes one search, not two.
        receipts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        receipts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        awaitText(root(receipts), "XS202412020001");
        // Waits past the first result, so that a second, later query would also have reached the
        // server before the calls are counted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one "CloudPosFacade.QueryPosSellOut" in the server's call list means the up
        // event did not search again.
        assertEquals(1, Collections.frequency(app.server.calls, "CloudPosFacade.QueryPosSellOut"));
        assertEquals(2, find(root(receipts), ListView.class).getAdapter().getCount());
    }
}
