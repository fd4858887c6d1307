/*
 * Shows a BI report menu fragment on a screen with a dark action bar, handing the launching
 * intent's extras to the fragment as its arguments. Back navigation, from the key or action bar
 * item -1, finishes the activity.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.bi.BIReportMenuFragment;

public class ReportCenterActivity extends DarkActionBarActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    private BIReportMenuFragment menuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("报表中心");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        menuFragment = new BIReportMenuFragment();
        // Extras are set as arguments only when present, so a launch without extras gives the
        // fragment no arguments bundle.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            menuFragment.setArguments(arguments);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in data_frame, and the transaction is committed
        // without being added to the back stack.
        fragmentTransaction.replace(R.id.data_frame, menuFragment).commit();
    }
}
