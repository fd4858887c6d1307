/*
 * Picks an inventory scope. A code scanned or typed into the input field is handed to a
 * CloudInventoryFacade input-list fragment running the InventoryDataSelectForUnit query. The first
 * row that fragment loads is returned to the caller as UNIT_CODE and UNIT_NAME. A message from the
 * fragment or the back key finishes with RESULT_CANCELED. Auto-load is turned off, and each scan
 * reaches the fragment through onScanData2, which calls connectBluetooth.
 */
package com.welritor.erp.library.ui.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.config.ThemeConfig;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.rmwidget.DataLoadListener;
import com.welritor.erp.library.ui.rmwidget.DataSelectBaseSupportFragment;
import com.welritor.erp.library.ui.rmwidget.DataSelectInputSupportFragment;
import com.welritor.extend.scanner.core.ScannerHelper;

import java.util.List;

public class InventoryScopeSelectActivity extends ScannerActivity {

    private DataSelectBaseSupportFragment dataFragment;
    private ScannerInputView inputView;
    private String cookieKey;
    private String type;
    private int method;

    private void finishWithResult(int resultCode, Intent result) {
        setResult(resultCode, result);
        finish();
    }

    /**
     * Blank input is not forwarded, so an empty scan does not start a lookup.
     */
    private void connectBluetooth() {
        String input = inputView.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            dataFragment.setInputInfo(input);
        }
    }

    @Override
    protected void onScanData2(String data) {
        ScannerHelper.setScanInputData(inputView, data);
        connectBluetooth();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With SOFT_INPUT_ADJUST_NOTHING, the window is neither resized nor panned when the
        // keyboard opens, so the list area keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_select, R.id.action_bar);
        Bundle bundle = getIntent().getExtras();

        cookieKey = bundle.getString("cookie_key", "");
        type = bundle.getString("TYPE", "");
        // method defaults to 0 and is only used when type is "HEAD".
        method = bundle.getInt("METHOD", 0);
        String unitCode = bundle.getString("unit_code", "");
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("盘点范围");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    // The action-bar back button finishes without setting a result, so the caller
                    // receives Android's default RESULT_CANCELED. The hardware back key sets it
                    // explicitly instead.
                    InventoryScopeSelectActivity.this.finish();
                }
            }
        });

        inputView = (ScannerInputView) findViewById(R.id.input);
        inputView.setBaseColor(0xFF212121);
        inputView.setPrimaryColor(ThemeConfig.primaryColor);
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        bindInputField(inputView);

        Bundle args = new Bundle();
        args.putString("dataselect_name", "盘点范围选择");
        args.putString("dataselect_handlername", "CloudInventoryFacade");
        args.putString("dataselect_querytype", "InventoryDataSelectForUnit");
        args.putString("datatselect_cookie_key", cookieKey);
        // A non-empty unit code from the caller prefills the query input.
        if (!TextUtils.isEmpty(unitCode)) {
            args.putString("dataselect_inputinfo", unitCode);
        }
        Bundle other = new Bundle();
        // PDBILLTYPE is placed on the top-level arguments, and the dataselect_other bundle is
        // passed empty.
        if (TextUtils.equals(type, "HEAD")) {
            args.putString("PDBILLTYPE", String.valueOf(method));
        }
        args.putBundle("dataselect_other", other);
        dataFragment = new DataSelectInputSupportFragment();
        dataFragment.setArguments(args);
        dataFragment.setShowHeader(false);
        dataFragment.setMultiSelect(false);
        dataFragment.setAutoLoad(false);
        dataFragment.setListener(new DataLoadListener() {
            @Override
            public void onMessage(String message) {
                finishWithResult(RESULT_CANCELED, null);
            }

            @Override
            public boolean onDataLoaded(List<Bundle> data) {
                // Only the first loaded row is used. For example, if three scopes match, the first
                // one is returned and the rest are dropped.
                Bundle dataSet = data.get(0);
                Intent result = new Intent();
                result.putExtra("UNIT_CODE", dataSet.getString("范围编号"));
                result.putExtra("UNIT_NAME", dataSet.getString("范围名称"));
                finishWithResult(RESULT_OK, result);
                return true;
            }
        });
        // Replaces whatever currently occupies data_frame, so the input list is the only fragment
        // in that frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, dataFragment).commit();
    }
}
