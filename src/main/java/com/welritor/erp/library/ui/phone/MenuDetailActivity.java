/*
 * Opens a submenu screen: it takes the toolbar title from the menuparent_name extra and passes the
 * full extras bundle to a MenuChildesFragment in content_frame.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.menu.MenuChildesFragment;

public class MenuDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_base_action_bar_frame);
        initToolbar();

        Bundle bundle = getIntent().getExtras();
        // A missing key gives an empty title; a missing extras bundle would throw here.
        String menuTitle = bundle.getString("menuparent_name", "");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(menuTitle);

        MenuChildesFragment childesFragment = new MenuChildesFragment();
        // The fragment receives the same extras, including menuparent_name.
        childesFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, childesFragment).commit();
    }
}
