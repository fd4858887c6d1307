/*
 * A header table is turned into card items, and these tests build BillEditActivity directly and
 * feed it a hand-made header RCPDataTable to check the card items on its header page. setUp points
 * ApplicationLoader and the connection manager at the Robolectric application and saves a facade
 * URL on the test server's port, so the activity has a server to call. edit() opens the activity,
 * loads the data set, drains the main looper and lays out headerPage at a fixed size. shownTexts
 * then flattens every TextView on the page into one pipe-joined string, and the assertions search
 * it for "caption|value|" pairs.
 */
package com.welritor.erp.library.ui.bill;

import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * A bill's header table handed to BillEditActivity as the edit data source arrives: each visible
 * column becomes a card input item on the header page, with its caption and its value formatted by
 * the column's type; hidden columns stay off the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BillEditCardItemsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication();
        XConnectionManager.getInstance().initDefault(RuntimeEnvironment.getApplication());
        server = new StubServer();
        // start(0) lets the server take any free port, and the port it returns is written into the
        // facade URL.
        SessionManager.getInstance().saveFacade("facade_app", "http://127.0.0.1:" + server.start(0) + "/erp");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * A column is marked visible only by HIDDEN set to "0"; a hidden column just has no HIDDEN
     * key, which is how GUID is kept off the page in these tests.
     */
    private static HashMap<String, String> column(String title, boolean visible) {
        HashMap<String, String> props = new HashMap<>();
        props.put("TITLE", title);
        if (visible) {
            props.put("HIDDEN", "0");
        }
        return props;
    }

    /**
     * Hidden GUID, visible BILLNO, and a visible Decimal QTY with 2 decimal places, DEFAULTVALUE 1
     * and DEFAULTVALUE_INIT 3; the new-bill test shows which default a fresh row takes.
     */
    private static RCPDataTable headTable() {
        RCPDataTable table = new RCPDataTable("BILLHEAD");
        table.AddColumn("GUID", "String", column("单据主键", false));
        table.AddColumn("BILLNO", "String", column("单号", true));
        HashMap<String, String> qty = column("数量", true);
        qty.put("DECIMALPLACES", "2");
        qty.put("DEFAULTVALUE", "1");
        qty.put("DEFAULTVALUE_INIT", "3");
        table.AddColumn("QTY", "Decimal", qty);
        return table;
    }

    /**
     * The title, template and bill guid extras go into the intent; an empty bill guid is the
     * new-bill case, where the activity adds the row itself.
     */
    private static BillEditActivity edit(RCPDataTable head, String billGuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillEditActivity.class)
                .putExtra("title", "销售单")
                .putExtra("billtemplate_guid", "T-SALE")
                .putExtra("bill_guid", billGuid);
        BillEditActivity activity = Robolectric.buildActivity(BillEditActivity.class, intent).setup().get();
        RCPDataSet dataSet = new RCPDataSet();
        dataSet.DataTables.add(head);
        activity.loadDataSet(dataSet);
        // Idling runs whatever loadDataSet left queued on the main looper, so the page is complete
        // before it is measured and read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.headerPage;
        // A fixed 1080 by 4000 exact size gives every card item room, so all of them are laid out
        // before collectTexts walks the tree.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 4000);
        return activity;
    }

    /**
     * Depth-first in child order: a TextView (EditText included) appends its text and '|', a group
     * recurses, and any other view adds nothing, so a caption followed by its value reads
     * "caption|value|".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static String shownTexts(BillEditActivity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.headerPage, out);
        return out.toString();
    }

    @Test
    public void existingBillRowBecomesCardItems() {
        RCPDataTable head = headTable();
        RCPDataRow row = head.newRow();
        row.setCellValue("GUID", "G-0001");
        row.setCellValue("BILLNO", "XS0001");
        row.setCellValue("QTY", new BigDecimal("12.5"));

        BillEditActivity activity = edit(head, "G-0001");

        assertEquals("XS0001", activity.resolveValue("BILLNO"));
        // The stored 12.5 is formatted with the column's two decimal places, giving "12.50" both
        // in resolveValue and on the page.
        assertEquals("12.50", activity.resolveValue("QTY"));
        String shown = shownTexts(activity);
        // Besides the table's columns the page carries a 标题 item.
        assertTrue(shown, shown.contains("标题|"));
        assertTrue(shown, shown.contains("单号|XS0001|"));
        assertTrue(shown, shown.contains("数量|12.50|"));
        // Neither the hidden column's caption nor its value may reach the page.
        assertFalse(shown, shown.contains("单据主键"));
        assertFalse(shown, shown.contains("G-0001"));
    }

    @Test
    public void newBillGetsDefaultRow() {
        RCPDataTable head = headTable();

        BillEditActivity activity = edit(head, "");

        // With no row given, the activity adds exactly one row to the very table passed in.
        assertEquals(1, head.RowsCount());
        // The new row takes DEFAULTVALUE_INIT (3), not DEFAULTVALUE (1), formatted to two places
        // as "3.00".
        assertEquals("3.00", activity.resolveValue("QTY"));
        String shown = shownTexts(activity);
        assertTrue(shown, shown.contains("数量|3.00|"));
    }

    @Test
    public void changedColumnReplacesItsAimField() {
        RCPDataTable head = new RCPDataTable("BILLHEAD");
        HashMap<String, String> code = column("编号", true);
        // RELATION 替换 with AIMFIELD MEMO means an edit of CODE is copied into MEMO.
        code.put("RELATION", "替换");
        code.put("AIMFIELD", "MEMO");
        head.AddColumn("CODE", "String", code);
        head.AddColumn("MEMO", "String", column("备注", true));
        RCPDataRow row = head.newRow();
        row.setCellValue("CODE", "A01");
        // MEMO starts empty, so the "B02" it holds afterwards can only have come through the
        // relation.
        row.setCellValue("MEMO", "");

        BillEditActivity activity = edit(head, "G-0001");
        // Tapping the caption opens an EditTextInputPage; its first EditText takes the new value
        // and the first action bar menu item confirms it.
        tap(screen(activity), "编号");
        views(views(screen(activity), EditTextInputPage.class).get(0), EditText.class).get(0).setText("B02");
        views(screen(activity), ActionBarMenuItem.class).get(0).performClick();
        // Idle so the work the confirm queued runs before the values are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("B02", activity.resolveValue("CODE"));
        assertEquals("B02", activity.resolveValue("MEMO"));
    }
}
