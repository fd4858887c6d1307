/*
 * Sends a RefreshDataSelect request to CloudBaseFacade for a data-select type and filter,
 * optionally with quoted column values, and shows a progress dialog while it runs. onCreate reads
 * the title, jump code, jump value and quote arrays from the intent extras, sets up the action bar
 * and then calls requestData. A response with an ERROR entry is shown as a toast, and network
 * failures go through showExceptionToast. The pending request is cancelled before a new one starts
 * and in onDestroy.
 */
package com.welritor.erp.library.ui.bill;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

import java.util.HashMap;

public class JumpActivityForDataSelect extends FragmentActivity {
    //传入的值
    private String jumpCode;
    private String jumpValue;
    /**
     * Maps each quoted column name, wrapped in square brackets, to its value; stays null unless
     * both quote arrays are present in the extras.
     */
    private HashMap<String, String> quoteMap;

    private FacadeRetryRequest dataRequest;

    private void init() {
    }

    /**
     * Dialog id 0 is the progress dialog built in onCreateDialog.
     */
    private void showProgress(boolean progress) {
        if (progress) {
            showDialog(0);
        } else {
            dismissDialog(0);
        }
    }

    private void requestData() {
        // Only one request is tracked in dataRequest; an earlier one is cancelled before the next
        // is sent.
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        showProgress(true);
        HashMap<String, Object> args = new HashMap<>();
        args.put("TYPE", jumpCode);
        args.put("FILTER", jumpValue);
        // QUOTE is sent only when at least one column and value pair was collected.
        if (quoteMap!=null&&quoteMap.size()>0) {
            args.put("QUOTE", quoteMap);
        }
        HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", "RefreshDataSelect", args);
        dataRequest = ErpRequests.request(this, "facade_app", requestParams, new Listener() {
            @Override
            public void onSuccess(Object response) {
                handleResult((HashMap) response);
            }

            void handleResult(HashMap<String, Object> result) {
                showProgress(false);
                // An ERROR entry takes priority over VALUE, and its text is shown as a short
                // toast.
                if (result.containsKey("ERROR")) {
                    String error = StringHelper.obj2Strchar(result.get("ERROR"));
                    MessageDialogs.showShortToastMessage(JumpActivityForDataSelect.this, error);
                } else {
                    RCPDataTable table = (RCPDataTable) result.get("VALUE");
                    showProgress(false);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showProgress(false);
                MessageDialogs.showExceptionToast(JumpActivityForDataSelect.this, error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_layout_jump_dataselect);
        Bundle extras = getIntent().getExtras();
        // Missing string extras default to an empty string.
        String title = extras.getString("title", "");
        jumpCode = extras.getString("jump_code", "");
        jumpValue = extras.getString("jump_value", "");
        if (extras.containsKey("quote_columns")&&extras.containsKey("quote_values")){
            String[] quote_columns = extras.getStringArray("quote_columns");
            String[] quote_values = extras.getStringArray("quote_values");
            quoteMap = new HashMap<>();
            // Pairs are built only when both arrays exist and have the same length; otherwise
            // quoteMap stays empty and requestData sends no QUOTE.
            if (quote_columns!=null&& quote_values!=null&&quote_columns.length==quote_values.length){
                for (int i = 0; i <quote_columns.length; i++) {
                    quoteMap.put(StringHelper.concat("["+quote_columns[i]+"]").toString(),quote_values[i]);
                }
            }
        }

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        init();
        requestData();
    }

    @Override
    public void onDestroy() {
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("加载数据中,请稍候...");
                progressDialog.setIndeterminate(true);
                // Being cancelable lets the user dismiss the wait dialog; nothing shown here
                // cancels the request when that happens.
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button enabled in onCreate finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
