/*
 * Lets the user pick a batch number (批号) for a stocktake bill from a server-side data select list
 * and returns it to the caller. onCreate builds the query from the inventory bill arguments and
 * the materiel and import flags. onItemSelected puts the chosen batch number into the result
 * intent as BATCH_NO, adds YPSL and BOOKQUANTITY when the row has them, and finishes with
 * RESULT_OK.
 */
package com.welritor.erp.library.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class InventoryBatchNoSelectActivity extends InventorySelectBaseActivity {
    private String selectMaterielSwitch;
    private boolean importBatchNo = false;
    private InventoryBillArgs inventoryBill;

    @Override
    protected boolean onItemSelected(Bundle args) {
        // Rows are keyed by their column caption, so the batch number is read under 批号.
        String batchNo = args.getString("批号");
        Intent intent = new Intent();
        intent.putExtra("BATCH_NO", batchNo);
        if (args.containsKey("YPSL")) {
            intent.putExtra("YPSL", args.getString("YPSL"));
        }
        if (args.containsKey("BOOKQUANTITY")) {
            intent.putExtra("BOOKQUANTITY", args.getString("BOOKQUANTITY"));
        }
        finishWithResult(Activity.RESULT_OK, intent);
        // True tells the base class the selection was handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        inventoryBill = new InventoryBillArgs(extras.getBundle("inventory_bill_entity"));
        // A missing key means the switch is "0".
        if (extras.containsKey("select_materiel_switch")) {
            selectMaterielSwitch = extras.getString("select_materiel_switch", "0");
        } else {
            selectMaterielSwitch = "0";
        }

        // importing batch numbers turns the materiel switch off
        importBatchNo = false;
        if (extras.containsKey("ARGUMENT_IMPORT_BATCHNO")
                && TextUtils.equals("1", extras.getString("ARGUMENT_IMPORT_BATCHNO", "0"))) {
            selectMaterielSwitch = "0";
            importBatchNo = true;
        }
        showMessage("盘点批号选择");
        Bundle args = new Bundle();
        args.putString("dataselect_name", "盘点批号选择");
        args.putString("dataselect_handlername", "CloudInventoryFacade");
        args.putString("dataselect_querytype", "InventoryDataSelectForBatchNo");
        // The caller's select_input extra becomes the initial query input, or empty when absent.
        args.putString("dataselect_inputinfo", extras.getString("select_input", ""));
        args.putString("dataselect_empty_text", "无批号数据");

        Bundle argsOther = new Bundle();
        argsOther.putString("PDFW", inventoryBill.scopeCode);
        argsOther.putString("STOCKID", inventoryBill.stockCode);
        argsOther.putString("DJBH", inventoryBill.billNo);
        argsOther.putString("DEVICENUMBER", inventoryBill.deviceCode);
        argsOther.putString("SELECTINPD", selectMaterielSwitch);
        if (importBatchNo) {
            argsOther.putString("SELECTIMPORT", "1");
        }
        // The base class adds its form values to the same bundle before it is attached below.
        addFormExtras(argsOther);
        args.putBundle("dataselect_other", argsOther);
        // The flag passed is true when the bill does not enable import.
        showDataSelect(args, !inventoryBill.isImportEnabled());
    }
}
