/*
 * Base screen for picking a single record. It hosts a DataSelectInputFragment in R.id.data_frame,
 * feeds it query text from the scanner input field, and turns the user's choice or cancellation
 * into an activity result. dataSelectFragment is assigned only in showDataSelect, so that call
 * must come before any scan or search click reaches showMessage. Scanned values and the search
 * button both go through onScanData2, which writes the value into the input field and then queries
 * the fragment. The system back key, the action-bar back item and fragment cancellation all finish
 * with RESULT_CANCELED and no data.
 */
package com.welritor.erp.library.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectInputFragment;
import com.welritor.erp.library.ui.components.InputInfoLayout;
import com.welritor.extend.scanner.core.ScannerHelper;

import java.util.List;

import rx.functions.Action1;

public abstract class ERPDataSelectBaseActivity extends ScannerActivity {

    private InputInfoLayout inputInfoLayout;
    private DataSelectInputFragment dataSelectFragment;

    /**
     * Null or empty text is ignored. Any other text is handed to the fragment as a query.
     */
    private void showMessage(String scanResult) {
        if (!TextUtils.isEmpty(scanResult)) {
            dataSelectFragment.queryData(scanResult);
        }
    }

    protected abstract void initData(Bundle bundle);

    /**
     * Each call builds a new fragment and replaces whatever sits in R.id.data_frame. The
     * fragment's own input is disabled and it runs in single-select mode; onlyOneItemCheck is
     * passed straight to isOnlyOneDefaultSelect.
     */
    protected void showDataSelect(final Bundle bundle, boolean onlyOneItemCheck) {
        dataSelectFragment = new DataSelectInputFragment();
        dataSelectFragment.setArguments(bundle);
        dataSelectFragment.enableInput(false);
        dataSelectFragment.setIsMultiSelect(false);
        dataSelectFragment.isOnlyOneDefaultSelect(onlyOneItemCheck);
        dataSelectFragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String title) {
                // The cancel title is shown to the user before the screen closes as canceled.
                ToastCell.show(ERPDataSelectBaseActivity.this, title);
                finishWithResult(Activity.RESULT_CANCELED, null);
            }

            @Override
            public boolean onSelected(List<Bundle> bundleList) {
                // Single-select mode means only the first bundle is used; an empty list would
                // throw IndexOutOfBoundsException here. The subclass's boolean answer is returned
                // to the fragment unchanged.
                Bundle item = bundleList.get(0);
                return onItemSelected(item);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, dataSelectFragment).commit();
    }

    protected void showDataSelectDefault(final Bundle bundle) {
        showDataSelect(bundle, false);
    }

    protected abstract boolean onItemSelected(Bundle item);

    protected void finishWithResult(int resultCode, Intent data) {
        // setResult has to run before finish, or the caller never receives the code.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_erp_data_select, R.id.action_bar);
        getMyActionBar().setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    finishWithResult(Activity.RESULT_CANCELED, null);
                }
            }
        });
        inputInfoLayout = (InputInfoLayout) findViewById(R.id.input_info);
        inputInfoLayout.scannerInputView.setHint("点击输入检索条件");
        bindInputField(inputInfoLayout.scannerInputView);
        // The search button runs the text already typed in the input field through the same path
        // as a scanned value.
        RxViewAction.clickNoDouble(inputInfoLayout.searchBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                connectBluetooth();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    protected void connectBluetooth() {
        // A typed query goes through onScanData2 exactly as a scan would.
        onScanData2(inputInfoLayout.scannerInputView.getText().toString());
    }

    @Override
    protected void onScanData2(String value) {
        // The value is written into the field first so the field shows what was queried. When
        // called from connectBluetooth, the field already holds this text.
        ScannerHelper.setScanInputData(inputInfoLayout.scannerInputView, value);
        showMessage(value);
    }
}
