/*
 * Hosts the stocktake (盘点) screen as an InventoryFragment that receives the launching intent's
 * extras. The fragment hands its EditText through the input listener, and ScannerActivity's
 * bindInputField attaches scanner input to that field. Scans delivered to onScanData2 are passed
 * on to fragment.onScan. A PowerManagerHandler lock is taken in onResume and released in onPause,
 * so it is held only while the screen is in the foreground.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.widget.EditText;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.extend.utils.PowerManagerHandler;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.ui.inventory.fragment.InventoryFragment;
import com.welritor.erp.library.ui.inventory.fragment.InventoryScanFragment;

public class InventoryActivity extends ScannerActivity {

    private PowerManagerHandler powerManagerHandler;
    private InventoryFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManagerHandler = new PowerManagerHandler();
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("盘点");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the action bar's back item and is the only one handled.
                if (id == -1) {
                    finish();
                }
            }
        });

        fragment = new InventoryFragment();
        fragment.setArguments(getIntent().getExtras());
        // Set before the fragment is committed, so the fragment can report its input field
        // whenever its views are ready.
        fragment.setListener(new InventoryScanFragment.InputListener() {
            @Override
            public void onInput(EditText input) {
                bindInputField(input);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, fragment).commit();
    }

    @Override
    protected void onScannerTypeChanged() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        powerManagerHandler.openLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        powerManagerHandler.closeLock(this);
    }

    @Override
    protected void onScanData2(String dataString) {
        // The null check covers scan data arriving before onCreate has assigned the fragment.
        if (fragment != null) {
            fragment.onScan(dataString);
        }
    }
}
