/*
 * Shows the re-count table (复盘表) screen by hosting an InventoryAgainTableFragment that receives
 * the launching intent's extras unchanged. Only the back item (id -1) is handled, and it closes
 * the screen.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.view.WindowManager;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.inventory.fragment.InventoryAgainTableFragment;

public class InventoryAgainTableActivity extends LibDarkActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("复盘表");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        InventoryAgainTableFragment fragment = new InventoryAgainTableFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, fragment)
                .commit();
    }
}
