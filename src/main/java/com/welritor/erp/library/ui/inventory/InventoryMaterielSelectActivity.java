/*
 * Lets the user pick one material item from a CloudInventoryFacade single-select list and returns
 * it to the caller, optionally with a batch number or serial numbers. onCreate builds the query
 * from the launching extras and cancels at once if no query type is given. onItemSelected then
 * routes on materielType: type "1", and type "3" when the item already carries a BATCHNO, go to
 * batch selection. Otherwise type "3" goes to serial-number input when ENABLESN is "1" and to
 * batch selection when it is not, and every other type returns the item alone. The serial and
 * batch screens are started with request codes 0 and 1; onActivityResult routes their answers to
 * returnSnData or returnBatchNo, and both finish with the item under "materiel_select_data".
 */
package com.welritor.erp.library.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welritor.erp.library.config.ThemeConfig;

import java.util.ArrayList;

public class InventoryMaterielSelectActivity extends InventorySelectBaseActivity {
    /**
     * Rebuilt in onCreate from the nested "inventory_bill_entity" bundle, and passed on unchanged
     * to the batch selection screen.
     */
    private InventoryBillArgs billEntity;
    /**
     * Only the values "1" and "3" get batch or serial handling. Any other value, including "",
     * returns the chosen item alone.
     */
    private String materielType;
    /**
     * Defaults to "0" when the caller did not supply it. It is forwarded as SELECTINPD to the list
     * and as select_materiel_switch to the batch screen.
     */
    private String materielSwitch;
    private String snKey;
    private boolean snEnabled;
    /**
     * The row the user picked. It stays null until onItemSelected runs, and every later step reads
     * it and returns it to the caller.
     */
    private Bundle materielData;

    /**
     * A non-empty BATCH_NO finishes the screen with that batch, after first copying YPSL into the
     * item as PDSL and BOOKQUANTITY across unchanged. For example, YPSL "5" becomes PDSL "5". A
     * missing or empty batch shows the add-batch hint again instead.
     */
    private void handleBatchResult(Intent data){
        if (data != null) {
            String batchNo = data.getStringExtra("BATCH_NO");
            if (!TextUtils.isEmpty(batchNo)) {
                updateBatchView(true);
                if (data.hasExtra("YPSL")) {
                    String value = data.getStringExtra("YPSL");
                    materielData.putString("PDSL", value);
                }
                if (data.hasExtra("BOOKQUANTITY")) {
                    String value = data.getStringExtra("BOOKQUANTITY");
                    materielData.putString("BOOKQUANTITY", value);
                }
                returnBatchNo(batchNo);
                return;
            }
        }
        updateBatchView(false);
    }

    /**
     * If the item already holds a non-empty SNDATA string, it is wrapped as a one-element list and
     * returned without scanning. Otherwise SNScanActivity is opened with request code 0 and the
     * given length bounds.
     */
    private void startSnInput(String key, String name, int min, int max){
        if (materielData.containsKey("SNDATA")) {
            String snDataMessage = materielData.getString("SNDATA", "");
            if (!TextUtils.isEmpty(snDataMessage)) {
                ArrayList<String> snData = new ArrayList<>();
                snData.add(snDataMessage);
                returnSnData(key, snData);
                return;
            }
        }
        Intent dataIntent = new Intent(this, SNScanActivity.class);
        dataIntent.putExtra("sn_name", name);
        dataIntent.putExtra("sn_key", key);
        dataIntent.putExtra("min_length", min);
        dataIntent.putExtra("max_length", max);
        startActivityForResult(dataIntent, 0);
    }

    /**
     * Finishes only when at least one serial number is present. With an empty list the screen
     * stays open.
     */
    private void returnSnData(String sn_key, ArrayList<String> sn_data){
        if (sn_data.size() > 0) {
            Intent result = new Intent();
            result.putExtra("materiel_select_data", materielData);
            Bundle data = new Bundle();
            data.putString("sn_select_data_key", sn_key);
            data.putStringArrayList("sn_select_data_sns", sn_data);
            result.putExtra("sn_select_data", data);
            finishWithResult(Activity.RESULT_OK, result);
        }
    }

    /**
     * Applies only when the bill allows import; otherwise both views are always hidden. With
     * import on, passing true hides them. Passing false shows the item's "货号" and "品名" text
     * together with the add-batch input cell.
     */
    private void updateBatchView(boolean showBatchState){
        if (hasInventoryBill()) {
            batchNoView.setVisibility(showBatchState ? View.GONE : View.VISIBLE);
            batchNoView.setTextColor(ThemeConfig.primaryColor);
            if (materielData != null && materielData.size() > 0) {
                batchNoView.setText(String.format("%s %s", materielData.getString("货号", ""), materielData.getString("品名", "")));
            } else {
                batchNoView.setText("");
            }
            inputCell.setVisibility(showBatchState ? View.GONE : View.VISIBLE);
            inputCell.setTextAndValue("方案中没有对应的批号？", "增批号", true);
        } else {
            batchNoView.setText("");
            batchNoView.setVisibility(View.GONE);
            inputCell.setVisibility(View.GONE);
        }
    }

    private void handleSnResult(Intent data){
        if (data != null) {
            String key = data.getStringExtra("sn_key");
            ArrayList<String> snList = data.getStringArrayListExtra("sn_data");
            returnSnData(key, snList);
        }
    }

    private void returnBatchNo(String batchNo){
        Intent result = new Intent();
        result.putExtra("materiel_select_data", materielData);
        result.putExtra("batch_no_select_data", batchNo);
        finishWithResult(Activity.RESULT_OK, result);
    }

    /**
     * Returns true for type "1" in every case. For type "3" it returns true only when the item
     * already carries a non-empty BATCHNO, and it returns false for any other or empty type.
     */
    private boolean startSystemScanner(){
        boolean start = false;
        if (!TextUtils.isEmpty(materielType)) {
            if (TextUtils.equals(materielType, "1")) {
                start = true;
            } else if (TextUtils.equals(materielType, "3")) {
                start = hasBatchNoData();
            }
        }
        return start;
    }

    /**
     * True only for type "3". onItemSelected reaches it after startSystemScanner has returned
     * false, that is, for a type-"3" item without a batch number.
     */
    private boolean dismiss(){
        return TextUtils.equals(materielType, "3");
    }

    private boolean hasBatchNoData(){
        return materielData.containsKey("BATCHNO") && !TextUtils.isEmpty(materielData.getString("BATCHNO"));
    }

    /**
     * Types other than "1" and "3" return the item alone. An existing BATCHNO is returned
     * directly. Otherwise the batch screen opens with request code 1 and searches by the item's
     * "货号".
     */
    private void selectBatchNo(){
        if (!TextUtils.equals(materielType, "1") && !TextUtils.equals(materielType, "3")){
            returnMaterielOnly();
            return;
        }
        if (hasBatchNoData()) {
            // 直接返回批号数据
            returnBatchNo(materielData.getString("BATCHNO"));
        } else {
            // 选择批号列表
            Intent dataIntent = new Intent(this, InventoryBatchNoSelectActivity.class);
            Bundle dataArgs = new Bundle();
            dataArgs.putString("cookie_key", cookieKey);
            dataArgs.putBundle("inventory_bill_entity", billEntity.toBundle());
            dataArgs.putString("select_input", materielData.getString("货号", ""));
            dataArgs.putString("select_materiel_switch", materielSwitch);
            dataIntent.putExtras(dataArgs);
            startActivityForResult(dataIntent, 1);
        }
    }

    /**
     * Does the same as selectBatchNo but marks the batch screen with ARGUMENT_IMPORT_BATCHNO "1".
     * For types other than "1" and "3" it does nothing, rather than returning the item.
     */
    private void selectBatchNoForImport(){
        if (!TextUtils.equals(materielType, "1") && !TextUtils.equals(materielType, "3")){
            return;
        }
        if (hasBatchNoData()) {
            // 直接返回批号数据
            returnBatchNo(materielData.getString("BATCHNO"));
        } else {
            // 选择批号列表
            Intent dataIntent = new Intent(this, InventoryBatchNoSelectActivity.class);
            Bundle dataArgs = new Bundle();
            dataArgs.putString("ARGUMENT_IMPORT_BATCHNO", "1");
            dataArgs.putString("cookie_key", cookieKey);
            dataArgs.putBundle("inventory_bill_entity", billEntity.toBundle());
            dataArgs.putString("select_input", materielData.getString("货号", ""));
            dataArgs.putString("select_materiel_switch", materielSwitch);
            dataIntent.putExtras(dataArgs);
            startActivityForResult(dataIntent, 1);
        }
    }

    private boolean hasInventoryBill(){
        return billEntity.isImportEnabled();
    }

    private void returnMaterielOnly(){
        Intent result = new Intent();
        result.putExtra("materiel_select_data", materielData);
        finishWithResult(RESULT_OK, result);
    }

    /**
     * Returns true on every path. A null or empty selection cancels the screen. snEnabled is
     * cleared first so that a previous pick cannot leak into this one.
     */
    @Override
    protected boolean onItemSelected(Bundle data) {
        snEnabled = false;
        materielData = data;
        if (materielData == null || materielData.size() <= 0) {
            finishWithResult(RESULT_CANCELED, null);
            return true;
        }
        if (startSystemScanner()) {
            selectBatchNo();
        } else if (dismiss()) {
            if (materielData.containsKey("ENABLESN")) {
                // Only an exact "1" enables serial input. A missing or other value falls back to
                // batch selection.
                snEnabled = TextUtils.equals("1", materielData.getString("ENABLESN", "0"));
                if (snEnabled) {
                    snKey = materielData.getString("SNKEY", "");
                    if (!TextUtils.isEmpty(snKey)) {
                        int snMin = 0;
                        int snMax = 0;
                        // A missing, empty or non-numeric bound becomes 0. For example, "12"
                        // parses to 12, while "abc" hits the catch and stays 0.
                        String snMinString = materielData.getString("SNMIN", "0");
                        String snMaxString = materielData.getString("SNMAX", "0");
                        if (!TextUtils.isEmpty(snMinString)) {
                            try {
                                snMin = Integer.parseInt(snMinString);
                            } catch (NumberFormatException e) {
                                snMin = 0;
                            }
                        }
                        if (!TextUtils.isEmpty(snMaxString)) {
                            try {
                                snMax = Integer.parseInt(snMaxString);
                            } catch (NumberFormatException e) {
                                snMax = 0;
                            }
                        }
                        // The serial key is passed both as the key and as the display name for the
                        // scan screen.
                        startSnInput(snKey, snKey, snMin, snMax);
                    }
                } else {
                    selectBatchNo();
                }
            } else {
                returnMaterielOnly();
            }
        } else {
            returnMaterielOnly();
        }
        return true;
    }

    /**
     * Hooks the base class's input trigger to the import variant of batch selection.
     */
    @Override
    protected void connectBluetooth() {
        selectBatchNoForImport();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the serial scan (request code 0) is ignored and the screen stays
        // open. A non-OK result from batch selection (request code 1) shows the add-batch hint
        // again.
        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    handleSnResult(data);
                    break;
                }
            }
        } else if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    handleBatchResult(data);
                    break;
                }
                default:
                    updateBatchView(false);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Requires the "inventory_bill_entity" bundle in the extras. Every request built below
        // reads from it.
        billEntity = new InventoryBillArgs(args.getBundle("inventory_bill_entity"));
        materielType = args.getString("select_materiel_type", "");
        if (args.containsKey("select_materiel_switch")) {
            materielSwitch = args.getString("select_materiel_switch", "0");
        } else {
            materielSwitch = "0";
        }

        String title = (billEntity.isCheckForm() ? "抽盘商品选择" : "盘点商品选择");
        showMessage(title);
        Bundle dataArgs = new Bundle();
        dataArgs.putString("dataselect_name", title);
        dataArgs.putString("dataselect_handlername", "CloudInventoryFacade");
        String queryType = args.getString("select_querytype", "");
        // Without a query type, no list can be built, so the screen cancels before anything is
        // shown.
        if (TextUtils.isEmpty(queryType)) {
            finishWithResult(RESULT_CANCELED, null);
            return;
        } else {
            dataArgs.putString("dataselect_querytype", queryType);
        }
        dataArgs.putString("dataselect_inputinfo", args.getString("select_input", ""));
        dataArgs.putBoolean("dataselect_need_display_columns", true);
        Bundle other = new Bundle();
        // These extra keys go to the list query under "dataselect_other", alongside anything
        // addFormExtras adds.
        other.putString("DJBH", billEntity.billNo);
        other.putString("PDFW", billEntity.scopeCode);
        other.putString("STOCKID", billEntity.stockCode);
        other.putString("DEVICENUMBER", billEntity.deviceCode);
        other.putString("SHOWBOOKQUANTITY", billEntity.showBookQuantity);
        other.putString("MATERIELSELECTTYPE", materielType);
        other.putString("SELECTINPD", materielSwitch);
        addFormExtras(other);
        dataArgs.putBundle("dataselect_other", other);
        showSingleSelect(dataArgs);
        // materielData is still null at this point, so this hides the batch views and clears their
        // text until a selection arrives.
        updateBatchView(true);
    }
}
