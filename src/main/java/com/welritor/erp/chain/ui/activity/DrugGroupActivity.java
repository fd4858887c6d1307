/*
 * Hosts a DrugGroupFragment under a themed action bar that also carries a search item opening
 * DrugSearchForZJMActivity. The caller's primary_color extra, or ThemeColors.primaryColor when it
 * is absent, tints the bar and is passed to the fragment through its arguments, so the bar and the
 * fragment use the same color.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.fragment.DrugGroupFragment;

public class DrugGroupActivity extends BaseActionBarActivity {

    private DrugGroupFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);

        // Read once here because the same value drives both the bar color and the fragment
        // argument below.
        int primaryColor = getIntent().getIntExtra("primary_color", ThemeColors.primaryColor);
        ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, primaryColor);
        actionBar.setTitle("药品知识");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 finishes the activity; id 0 matches the search item registered with
                // addItem(0, ...) further down.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    startActivity(new Intent(DrugGroupActivity.this, DrugSearchForZJMActivity.class));
                }
            }
        });

        actionBar.createMenu().addItem(0, R.drawable.ic_search_white_24dp);

        fragment = new DrugGroupFragment();
        Bundle fragmentParms = new Bundle();
        fragmentParms.putInt("primary_color", primaryColor);
        fragment.setArguments(fragmentParms);
        // replace rather than add, so any fragment already sitting in data_frame is swapped out
        // instead of stacked under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, fragment).commit();
    }
}
