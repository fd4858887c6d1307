/*
 * Specializes the generic bill editor for VIP customer cards, supplying the server calls that load
 * and save one card form. readIntentExtras sets the cookie key, title, bill GUID and new-card flag
 * that loadBillTemplate and submitBill read later. The template request fills the form through
 * loadDataSet. A successful save ends in onSaveSuccess, which returns any GUID to the caller and
 * broadcasts a VIP-customer update.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataSet;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.bill.BillEditActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;

public class CustomerVIPEditActivity extends BillEditActivity {

    private boolean newCard = false;

    @Override
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        this.cookieKey = "facade_app";
        this.title = extras.getString("title", "");
        this.billGuid = extras.getString("bill_guid", "");
        if (extras.containsKey("ARGUMENTS_KEY_NEWCARD")) {
            this.newCard = extras.getBoolean("ARGUMENTS_KEY_NEWCARD", false);
        }
    }

    @Override
    protected void onSaveSuccess(HashMap<String, String> data) {
        ToastCell.show(CustomerVIPEditActivity.this, "保存成功");
        Intent resultIntent = new Intent();
        if (!TextUtils.isEmpty(billGuid)) {
            resultIntent.putExtra("GUID", billGuid);
        }
        // Set before finish so the calling screen receives RESULT_OK along with the GUID, which is
        // left out when the bill had none.
        setResult(RESULT_OK, resultIntent);
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.updateVIPCustomer);
        finish();
    }

    @Override
    protected void loadBillTemplate() {
        // GUID is sent only for an existing bill and FORMTYPE NEW only for a new card, so a plain
        // new bill sends an empty map.
        HashMap<String, Object> parameters = new HashMap<>();
        if (billGuid != null && billGuid.length() > 0) {
            parameters.put("GUID", billGuid);
        }
        if (newCard) {
            parameters.put("FORMTYPE", "NEW");
        }
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(cookieKey,
                "CloudBaseFacade",
                "GetCustomerVIPBillFormEditDataSource",
                parameters);
        ERPRequestSender.sendRequest(this, cookieKey, protocol, new ERPDelegate() {
            public void onResult(RCPDataSet dataSource, Exception error) {
                if (error == null) {
                    loadDataSet(dataSource);
                } else {
                    ToastCell.show(CustomerVIPEditActivity.this, error.getMessage());
                }
            }

            @Override
            public void run(Object result, Exception error) {
                // The sender's generic callback; the result is cast to RCPDataSet and routed to
                // onResult.
                onResult((RCPDataSet) result, error);
            }
        });
    }

    @Override
    protected void submitBill() {
        // Does nothing when the form is unchanged. BILLSTATE is 0 for a new bill and 1 for an
        // existing one.
        if (hasChanges()) {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("BILLSTATE", isNewBill() ? 0 : 1);
            RCPDataSet dataSet;
            try {
                // A value that fails conversion stops the save here with a toast, so no request is
                // sent.
                dataSet = collectBillData();
            } catch (Exception ex) {
                ToastCell.show(this, String.format("数据类型异常,原因:%s",ex.getMessage()));
                return;
            }
            parameters.put("BILLSOURCE", dataSet);
            if (newCard) {
                parameters.put("FORMTYPE", "NEW");
            }
            AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(
                    this.cookieKey,
                    "CloudBaseFacade",
                    "SaveCustomerVIPBill",
                    parameters);
            saveBill(protocol);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
