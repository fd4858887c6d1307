/*
 * Hosts the inventory spot-check screen: an InventorySpotCheckFragment in the data frame that gets
 * the activity's intent extras as arguments. Scanner data is passed on to the fragment's onScan.
 * The fragment hands back its input field through the listener so the scanner base class can bind
 * it. A PowerManagerHandler is closed on each resume and opened on each pause.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.extend.utils.PowerManagerHandler;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.ui.inventory.fragment.InventoryScanFragment;
import com.welritor.erp.library.ui.inventory.fragment.InventorySpotCheckFragment;

public class InventorySpotCheckActivity extends ScannerActivity {
    private InventoryScanFragment scanFragment;
    private PowerManagerHandler powerManager;

    @Override
    protected void onScanData2(String dataString) {
        // Null-checked because scans can arrive before onCreate has created the fragment.
        if (scanFragment != null) {
            scanFragment.onScan(dataString);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        powerManager = new PowerManagerHandler();

        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("抽盘");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        scanFragment = new InventorySpotCheckFragment();
        scanFragment.setArguments(getIntent().getExtras());
        scanFragment.setListener(new InventoryScanFragment.InputListener() {
            @Override
            public void onInput(EditText editText) {
                // Each field the fragment reports is passed to the base class's bindInputField.
                bindInputField(editText);
            }

        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.data_frame, scanFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with closeLock in onResume, so the two calls alternate as the activity moves into
        // and out of the foreground.
        powerManager.openLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        powerManager.closeLock(this);
    }

}
