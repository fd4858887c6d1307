/*
 * Hosts a MemberMessageFragment under the app's action bar, titled as member information, and
 * closes when the back item is pressed.
 */
package com.welritor.erp.chain.im.activity;

import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.im.fragment.MemberMessageFragment;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

public class MemberMessageActivity extends  BaseActionBarActivityWithAnalytics {
    private MemberMessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back item and the only one handled here, so any other id does
                // nothing.
                if (id == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle("会员信息");
        messageFragment = new MemberMessageFragment();
        // Runs after setContentView, so the data_frame container from activity_fragment_layout
        // already exists when the fragment replaces into it.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, messageFragment).commit();
    }
}
