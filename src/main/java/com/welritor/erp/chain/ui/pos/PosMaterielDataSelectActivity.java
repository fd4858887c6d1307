/*
 * Hosts PosMaterielDataSelectFragment as a selection screen for materiel data and returns the
 * chosen entries to the caller as an activity result. The intent extras set the title and are also
 * passed to the fragment. Codes scanned through the PosMultiScanActivity base are forwarded to the
 * fragment as queries. A selection finishes with RESULT_OK; menu id -1, the back key and a cancel
 * from the fragment all finish with RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.List;

public class PosMaterielDataSelectActivity extends PosMultiScanActivity {
    private PosMaterielDataSelectFragment dataFragment;
    private String dataSelectName;

    /**
     * Each selected Bundle goes into the result under its index as a string key, so two results
     * become extras "0" and "1"; an empty list returns RESULT_OK with no extras.
     */
    private void returnSelection(List<Bundle> result) {
        Intent outIntent = new Intent();
        int size = result.size();
        for (int i = 0; i < size; i++) {
            outIntent.putExtra(String.valueOf(i), result.get(i));
        }
        setResult(RESULT_OK, outIntent);
        finish();
    }

    private void cancelSelection() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onMenuItemClick(int id) {
        if (id == -1) cancelSelection();
    }

    @Override
    protected void onScanData2(String code) {
        // Empty scans are ignored, so no blank query reaches the fragment.
        if (!TextUtils.isEmpty(code)) {
            dataFragment.queryData(code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);

        // The extras must be present, since getExtras() is dereferenced directly; the name is
        // reused in both the title and the scan hint.
        dataSelectName = getIntent().getExtras().getString("dataselect_name");
        getMyActionBar().setTitle(String.format("%s检索", dataSelectName));
        initMultiScan(true, R.drawable.ic_ab_search, String.format("%s检索条件", dataSelectName), false);

        dataFragment=new PosMaterielDataSelectFragment();

        // The fragment receives the same extras as its arguments.
        dataFragment.setArguments(getIntent().getExtras());
        dataFragment.isOnlyOneDefaultSelect(true);
        dataFragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public boolean onSelected(List<Bundle> result) {
                returnSelection(result);
                return true;
            }

            @Override
            public void onCancel(String errorMessage) {
                // A non-empty error message is shown as a toast before cancelling; an empty one
                // cancels silently.
                if (!TextUtils.isEmpty(errorMessage)) {
                    MessageDialogs.showShortToast((Context) PosMaterielDataSelectActivity.this, (CharSequence) errorMessage);
                }
                cancelSelection();
            }
        });
        dataFragment.setCancelable(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, dataFragment).commit();

        // A preset filter in dataselect_inputinfo is passed to submitScanResult right after the
        // fragment transaction is committed; an absent key defaults to "" and is skipped.
        String defaultFilter = getIntent().getExtras().getString("dataselect_inputinfo", "");
        if (!TextUtils.isEmpty(defaultFilter)) submitScanResult(defaultFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and treated as a cancel, so the base class never handles this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
