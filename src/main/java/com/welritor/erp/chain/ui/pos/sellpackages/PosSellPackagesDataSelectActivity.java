/*
 * Runs a package search screen that is started for a result. It hosts a PosSellPackagesFragment
 * and hands it this activity's intent extras as arguments. Scanned or typed text is passed to the
 * fragment as a new filter. When the fragment delivers rows, they are returned with RESULT_OK. Any
 * fragment message, the back key and menu id -1 all end the screen with RESULT_CANCELED.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.PosMultiScanActivity;
import com.welritor.erp.library.ui.rmwidget.DataLoadListener;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.List;

public class PosSellPackagesDataSelectActivity extends PosMultiScanActivity {

    private PosSellPackagesFragment fragment;

    /**
     * Each bundle is stored under its list index as the extra key, so the caller reads "0", "1",
     * and so on in order. For example, three rows give the extras "0", "1" and "2". An empty list
     * still returns RESULT_OK, with no extras.
     */
    private void returnResults(List<Bundle> bundles) {
        Intent intent = new Intent();
        int index = 0;
        for (Bundle b : bundles) {
            intent.putExtra(String.valueOf(index), b);
            index++;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Ends the screen with a cancelled result. The back key, menu id -1 and every fragment message
     * all lead here.
     */
    private void connectBluetooth() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onMenuItemClick(int id) {
        if (id == -1) {
            connectBluetooth();
        }
    }

    @Override
    protected void onScanData2(String data) {
        // Empty scans are ignored, so the list is never reloaded with a blank filter.
        if (!TextUtils.isEmpty(data)) {
            fragment.applyFilter(data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        getMyActionBar().setTitle("套餐检索");
        initMultiScan(true, R.drawable.ic_ab_search, "套餐检索条件", true);

        // The fragment reads its arguments in its own onCreate, so they are set before the
        // transaction is committed.
        Bundle args = getIntent().getExtras();
        fragment = new PosSellPackagesFragment();
        fragment.setArguments(args);
        fragment.setResultListener(new DataLoadListener() {

            @Override
            public void onMessage(String message) {
                // A message always cancels the screen, even an empty one; only non-empty text is
                // shown as a toast first.
                if (!TextUtils.isEmpty(message)) {
                    MessageDialogs.showShortToast(PosSellPackagesDataSelectActivity.this, message);
                }
                connectBluetooth();
            }

            @Override
            public boolean onDataLoaded(List<Bundle> results) {
                returnResults(results);
                // Returning true tells the fragment the rows were taken, so deliverResult goes on
                // to run its onFinished step.
                return true;
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it cancels the selection instead of running the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            connectBluetooth();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
