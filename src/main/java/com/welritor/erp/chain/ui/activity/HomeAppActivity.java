/*
 * Hosts HomeAppsFragment alone under an action bar and passes the launch intent's extras to it as
 * arguments. The action bar's back item and the back key share onBackPressed. If the fragment
 * reports it was opened for shipping from a push, the home screen is opened first, and this screen
 * always finishes.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.fragment.HomeAppsFragment;
import com.tencent.android.tpush.XGPushManager;

public class HomeAppActivity extends BaseActionBarActivity {
    private HomeAppsFragment appsFragment;

    @Override
    public void onBackPressed() {
        // A null fragment, before onCreate has set it, counts as not opened from push.
        boolean openShippingFromPush=appsFragment != null ? appsFragment.isOpenShippingFromPush(): false;
        if (openShippingFromPush) {
            AuthActivity.startHomeActivity(this);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);

        XGPushManager.cancelAllNotifaction(this);
        setContentView(R.layout.activity_fragment_layout,R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("ERP 功能列表");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it takes the same path as the back key.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        appsFragment = new HomeAppsFragment();
        Bundle extras=getIntent().getExtras();
        if (extras!=null) {
            appsFragment.setArguments(extras);
        }

        // replace swaps any fragment already in data_frame for this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, appsFragment).commit();
    }
}
