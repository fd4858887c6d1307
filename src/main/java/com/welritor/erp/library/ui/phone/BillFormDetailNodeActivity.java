/*
 * Shows one bill node on a phone screen: the launching intent's extras supply the action-bar title
 * and are passed unchanged as the arguments of a BillNodeFragment placed into the data frame, and
 * the home item closes the screen.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.BillNodeFragment;

public class BillFormDetailNodeActivity extends CustomBaseDarkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_layout_fragment, R.id.action_bar);

        Bundle extras = this.getIntent().getExtras();
        // A missing title falls back to an empty string.
        String title = extras.getString("title", "");

        ActionBar actionBar = getMyActionBar();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled; any other item id is ignored.
                if (id == -1) {
                    finish();
                }
            }
        });

        setActionBarTitle(actionBar, title);

        BillNodeFragment nodeFragment = new BillNodeFragment();
        // The whole extras bundle, title included, becomes the fragment's arguments, so the
        // fragment reads its own keys from whatever started this activity.
        nodeFragment.setArguments(extras);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, nodeFragment).commit();
    }

}
