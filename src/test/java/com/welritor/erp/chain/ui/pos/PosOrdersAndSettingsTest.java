/*
 * Covers the POS screens that surround a sale. SignedInErp.start supplies a signed-in stub server
 * for each test, and openPlain or SignedInErp.open brings up the screen under test. Follow-on
 * screens are built from the intent the previous one started. Assertions read the visible texts,
 * the local database and the bytes recorded on the OBM printer port, which is shared with
 * PosActivityTest.PRINTER.
 */
package com.welritor.erp.chain.ui.pos;

import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.rows;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PrinterDao;
import com.welritor.erp.chain.db.entity.PrinterEntity;
import com.welritor.erp.chain.ui.pos.cells.ActionBtnCell;
import com.welritor.erp.chain.ui.pos.drugcombin.DrugCombinDescActivity;
import com.welritor.erp.chain.ui.pos.drugcombin.SearchDiseaseActivity;
import com.welritor.erp.chain.ui.pos.printer.WifiPrinterActivity;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.obmpos.SerialPort;
import com.welritor.extend.pos.obmpos.template.CodePrintTemplate;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The POS screens around a sale, against the server replacement: reprinting a settled bill on the
 * OBM printer, the printer settings, the symptom-based drug combinations and a member's
 * consumption records.
 */
@RunWith(RobolectricTestRunner.class)
public class PosOrdersAndSettingsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own signed-in server, which tearDown stops.
        server = SignedInErp.start("facade_app");
    }

    @After
    public void tearDown() throws Exception {
        SignedInErp.stop(server);
    }

    /** The screen the POS menu (or another opener) starts with a plain Intent. */
    private static <T extends Activity> T openPlain(final Class<T> type) throws Exception {
        // The opener lambda receives the launching activity and starts the target from it.
        return SignedInErp.open(type, from -> from.startActivity(new Intent(from, type)));
    }

    @Test
    public void reprintListsTheStoresBillsAndPrintsTheChosenBillWithItsBarcode() throws Exception {
        // The printer I/O type is set before the list opens, so the reprint goes to the recorded
        // OBM port.
        PosSettings.setIoType(RuntimeEnvironment.getApplication(), 2);
        PosPrintOrderListActivity list = openPlain(PosPrintOrderListActivity.class);
        // Waiting for the second customer's bill ensures the whole list has loaded before the
        // first bill is tapped.
        awaitText(root(list), "客户序号:0001241202001");
        tap(findText(root(list), "客户序号:0001241201001  姓名:王小明"));
        Activity preview = launch(PosPrintOrderPreviewActivtity.class, started(list));
        awaitText(root(preview), "板蓝根颗粒");
        assertNotNull(findText(root(preview), "阿莫西林胶囊"));
        assertNotNull(findText(root(preview), "RMB\t62.00"));

        SerialPort.received(PosActivityTest.PRINTER).reset();
        find(root(preview), ActionBtnCell.class).performClick();
        ByteArrayOutputStream barcode = new ByteArrayOutputStream();
        // Builds the barcode bytes the printer should receive for the bill's customer number,
        // using the same template the app prints with.
        new CodePrintTemplate(new BarcodeLine("0001241201001")).print(barcode);
        // ISO-8859-1 maps every byte to one char, so the raw barcode bytes can be matched as a
        // substring, which a GBK decode could not guarantee.
        final String expected = new String(barcode.toByteArray(), StandardCharsets.ISO_8859_1);
        // Waits until the footer sentence of the slip has arrived on the port.
        waitFor(() -> new String(SerialPort.received(PosActivityTest.PRINTER).toByteArray(), Charset.forName("GBK"))
                .contains("此购物序号，在结账时提供给药店营业员进行付款结算使用"));
        String printed = new String(SerialPort.received(PosActivityTest.PRINTER).toByteArray(), Charset.forName("GBK"));
        assertTrue(printed, printed.contains("购物清单 取号联"));
        assertTrue(printed, new String(SerialPort.received(PosActivityTest.PRINTER).toByteArray(), StandardCharsets.ISO_8859_1)
                .contains(expected));
    }

    @Test
    public void chosenPrinterTypeIsKeptAndTheWifiPrinterListStoresItsPrinter() throws Exception {
        PosSettingActivity settings = openPlain(PosSettingActivity.class);
        // The printer-list entry is absent until a printer type that uses it has been chosen.
        assertNull(findText(root(settings), "查看可用的打印机列表"));
        tap(findText(root(settings), "打印机类型"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fourth item of the type dialog is stored as ZJIANG_WIFI.
        shadowOf(dialog).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZJIANG_WIFI", PosSettings.getIoType(settings));

        // A fresh settings screen shows the saved type's label and now offers the printer list.
        PosSettingActivity reopened = openPlain(PosSettingActivity.class);
        assertNotNull(findText(root(reopened), "资江打印机(WIFI)"));
        tap(findText(root(reopened), "查看可用的打印机列表"));
        Activity printers = launch(WifiPrinterActivity.class, started(reopened));
        assertNotNull(findText(root(printers), "示例公司测试打印机"));
        // Opening the list stores the printer it shows in the local printer table, exactly once
        // under that type.
        List<PrinterEntity> stored = MessagesStorage.getInstance().openReadableDb().getPrinterDao().queryBuilder()
                .where(PrinterDao.Properties.Type.eq("ZJIANG_WIFI")).list();
        assertEquals(1, stored.size());
        assertEquals("示例公司测试打印机", stored.get(0).getName());
    }

    @Test
    public void symptomSearchListsCombinationsAndAnAlternativeTakesADrugsPlace() throws Exception {
        final SearchDiseaseActivity search = openPlain(SearchDiseaseActivity.class);
        final AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.search_input);
        // The suggestion adapter fills asynchronously with two symptoms; the first must be the one
        // searched below.
        waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 2);
        assertEquals("发热", input.getAdapter().getItem(0));
        input.setText("发热");
        // The search is triggered through the IME search action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = awaitText(root(search), "感冒发热用药组合");
        // Only the combination for the searched symptom is listed.
        assertNull(findText(root(search), "咽喉肿痛用药组合"));
        row.findViewById(R.id.disease_result_block_container).performClick();

        final DrugCombinDescActivity desc = launch(DrugCombinDescActivity.class, started(search));
        awaitText(root(desc), "板蓝根颗粒");
        ListView details = (ListView) desc.findViewById(R.id.drugcombin_detail_list);
        assertEquals(2, details.getAdapter().getCount());
        // Before replacement, the alternative drug is not among the two detail rows.
        assertNull(findText(details, "阿莫西林胶囊"));
        rows(details).get(0).findViewById(R.id.drug_combin_block_extra_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The replacement dialog is a DialogFragment under tag "replace" and is found only after
        // idling the looper.
        DialogFragment replace = (DialogFragment) desc.getSupportFragmentManager().findFragmentByTag("replace");
        ListView alternatives = (ListView) replace.getDialog().findViewById(android.R.id.list);
        findText(alternatives, "阿莫西林胶囊").findViewById(R.id.drug_combin_block_extra_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the swap, the replaced drug is gone, the alternative takes its place and the other
        // drug is kept.
        assertNull(findText(details, "板蓝根颗粒"));
        assertNotNull(findText(details, "阿莫西林胶囊"));
        assertNotNull(findText(details, "维生素C片"));
    }

    @Test
    public void membersConsumptionRecordsOpenARecordsLines() throws Exception {
        // Stamps that sale with the current time before the history screen loads, so the records
        // below are expected to include its lines.
        server.update("update pos_sellout set created = current_timestamp where bill_no = ?", "XS202412010001");
        // The member's code and name travel as Bundle extras under vip_code and vip_name.
        final Activity history = SignedInErp.open(CustomerVIPBuyHistoryActivity.class, from -> {
            Intent intent = new Intent(from, CustomerVIPBuyHistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("vip_code", "VIP0001");
            bundle.putString("vip_name", "王小明");
            intent.putExtras(bundle);
            from.startActivity(intent);
        });
        // Record rows read "name #规格:spec"; the tapped row opens that record's details.
        View record = awaitText(root(history), "板蓝根颗粒 #规格:10g*20袋");
        assertNotNull(findText(root(history), "阿莫西林胶囊 #规格:0.25g*24粒"));
        // Goods outside this member's records must not show.
        assertNull(findText(root(history), "维生素C片"));
        tap(record);

        Activity info = launch(CustomerRecordInfoActivity.class, started(history));
        assertNotNull(findText(root(info), "广州白云山"));
        assertNotNull(findText(root(info), "益康大药房中山路店"));
        assertNotNull(findText(root(info), "15.00"));
    }
}
