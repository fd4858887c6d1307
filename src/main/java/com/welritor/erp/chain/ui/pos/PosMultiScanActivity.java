/*
 * Base activity that puts a search field and three scanner icons in the action bar. It shows at
 * most one icon, chosen by the scanner type reported by ScannerActivity. Subclasses call
 * initMultiScan during setup; after that, search-field expand and collapse and scanner-type
 * changes recompute which icon shows. Menu ids other than 1 to 3 are passed to the subclass's
 * onMenuItemClick.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;

public abstract class PosMultiScanActivity extends ScannerActivity {
    /**
     * When false, all three icons stay hidden whatever the scanner type or search-field state.
     */
    private boolean multiScanEnabled;

    private ActionBarMenuItem cameraItem;
    private ActionBarMenuItem sppItem;
    private ActionBarMenuItem bluetoothOffItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The three item fields are null until this runs, so the visibility callbacks depend on it
     * having been called first.
     */
    protected void initMultiScan(boolean enable, int inputType, String hintText, boolean allowSearch) {
        multiScanEnabled = enable;

        final ActionBar actionBar = getMyActionBar();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Ids 1, 2 and 3 match the camera, connected and disabled items added below.
                if (id == 1) {
                    openQrScanner();
                } else if (id == 2) {
                    disconnectScanner();
                } else if (id == 3) {
                    startScanning();
                } else {
                    onMenuItemClick(id);
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        initSearchField(menu, inputType, hintText, allowSearch);
        cameraItem = menu.addItem(1, R.drawable.ic_camera_alt_white_24dp);
        sppItem = menu.addItem(2, R.drawable.ic_bluetooth_connected_white_24dp);
        bluetoothOffItem = menu.addItem(3, R.drawable.ic_bluetooth_disabled_white_24dp);
        // Icons start hidden; they only appear through the expand and scanner-type callbacks.
        updateMenuVisibility(false);
        openSearchField2();
    }

    private void updateMenuVisibility(boolean searchFieldOpen) {
        // Example: with multi-scan on, the field open and type "SPP", only the connected icon
        // shows; any other or null type hides all three. bluetoothOffItem is set GONE on every
        // branch here.
        if (multiScanEnabled && searchFieldOpen) {
            final String scannerType = getScannerType();
            if (TextUtils.equals("CAMERA", scannerType)) {
                cameraItem.setVisibility(View.VISIBLE);
                sppItem.setVisibility(View.GONE);
                bluetoothOffItem.setVisibility(View.GONE);
            } else if (TextUtils.equals("SPP", scannerType)) {
                cameraItem.setVisibility(View.GONE);
                sppItem.setVisibility(View.VISIBLE);
                bluetoothOffItem.setVisibility(View.GONE);
            } else {
                cameraItem.setVisibility(View.GONE);
                sppItem.setVisibility(View.GONE);
                bluetoothOffItem.setVisibility(View.GONE);
            }
        } else {
            cameraItem.setVisibility(View.GONE);
            sppItem.setVisibility(View.GONE);
            bluetoothOffItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScannerTypeChanged() {
        // Uses the action bar's current search-field state, so a type change while the field is
        // collapsed keeps the icons hidden.
        updateMenuVisibility(getMyActionBar().isSearchFieldVisible());
    }

    @Override
    protected void onSearchFieldExpanded() {
        updateMenuVisibility(true);
    }

    @Override
    protected void onSearchFieldCollapsed() {
        updateMenuVisibility(false);
    }

    /**
     * Receives every action-bar id other than 1, 2 and 3.
     */
    protected abstract void onMenuItemClick(int id);
}
