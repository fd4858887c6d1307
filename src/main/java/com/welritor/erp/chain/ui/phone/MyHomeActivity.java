/*
 * Runs the phone home screen. A drawer click chooses one of three fragments by identifier, puts it
 * in the content frame, and shows that drawer item's name as the title. The activity keeps a
 * scanner service bound for its whole lifetime and rebinds it when a scanner-type-changed
 * notification arrives. onDestroy undoes the two registrations made in onCreate, in reverse order.
 */
package com.welritor.erp.chain.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welritor.android.github.materialdrawer.model.interfaces.IDrawerItem;
import com.welritor.android.github.materialdrawer.model.interfaces.Nameable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.SettingActivity;
import com.welritor.erp.chain.ui.home.HomeFragmentForDesktop;
import com.welritor.erp.chain.ui.home.HomeFragmentForMenus;
import com.welritor.erp.library.ui.BaseHomeActivity;
import com.welritor.erp.library.ui.home.HomeMessageFragment;
import com.welritor.erp.library.ui.preference.AccountSettingActivity;
import com.welritor.extend.scanner.core.ScannerManager;
import com.welritor.extend.scanner.core.ScannerNotification;

public class MyHomeActivity extends BaseHomeActivity implements ScannerNotification.NotificationCenterDelegate {

    /**
     * Identifiers 100, 101 and 102 select the message, desktop and menu fragments. Any other
     * identifier creates no fragment, so the current content stays and the title becomes empty.
     * For 102, the menu fragment gets a parent key and a parent name as arguments.
     */
    private void showFragment(int identifier) {
        String fragmentTitle = "";
        Fragment fragment = null;
        if (identifier == 100) {
            fragment = new HomeMessageFragment();
        } else if (identifier == 101) {
            fragment = new HomeFragmentForDesktop();
        } else if (identifier == 102) {
            fragment = new HomeFragmentForMenus();
            Bundle args = new Bundle();
            String key = "662453-786737";
            args.putString("menuparent_key", key);
            args.putString("menuparent_name", "门店功能列表");
            fragment.setArguments(args);
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace removes whatever fragment is in content_frame, so only one section is shown
            // at a time.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            IDrawerItem item = drawer.getDrawerItemFromIdentifier(identifier);
            // The title stays empty when the drawer has no item for this identifier or the item
            // does not implement Nameable.
            if (item != null && item instanceof Nameable) {
                fragmentTitle = getString(((Nameable) item).getNameRes());
            }
        }
        getSupportActionBar().setTitle(fragmentTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean onPrimaryDrawerItemClick(IDrawerItem drawerItem) {
        // Returns true so the base class treats the click as handled.
        showFragment(drawerItem.getIdentifier());
        return true;
    }

    @Override
    protected Intent getSettingsIntent() {
        return new Intent(this, SettingActivity.class);
    }

    @Override
    protected Intent getAccountsIntent() {
        return new Intent(this, AccountSettingActivity.class);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Unbinding and then binding again makes the service reconnect under the new scanner type.
        // Notifications with any other id are ignored.
        if (id == ScannerNotification.scannerTypeChanged) {
            ScannerManager.getInstance().unBindScannerService(this);
            ScannerManager.getInstance().bindScannerService(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both of these registrations are undone in onDestroy.
        ScannerManager.getInstance().bindScannerService(this);
        ScannerNotification.getInstance().addObserver(this, ScannerNotification.scannerTypeChanged);

        // Opens on the drawer entry given by getStartDrawerItemId().
        int startPosition = getStartDrawerItemId();
        // setSelection takes a position, so the start identifier is first turned into its position
        // in the drawer.
        int index = drawer.getPositionFromIdentifier(startPosition);
        drawer.setSelection(index);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the unbind, so no late notification can bind the service
        // again after teardown.
        ScannerNotification.getInstance().removeObserver(this, ScannerNotification.scannerTypeChanged);

        ScannerManager.getInstance().unBindScannerService(this);
        super.onDestroy();
    }
}
