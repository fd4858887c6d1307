/*
 * Hosts POSGoodsQuickSearchFragment in a plain action-bar frame as a lookup screen. The launching
 * intent's extras give the title ("dataselect_name") and also serve as the fragment's arguments.
 * Cancelling or selecting in the fragment just closes the screen and sets no result.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.components.DataSelectDelegate;

import java.util.List;

public class POSGoodsQuickSearchActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window neither resizes nor pans when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_action_bar_frame);

        Bundle arg = getIntent().getExtras();
        String dataSelectName = arg.getString("dataselect_name", "");

        initToolbar();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(dataSelectName);

        POSGoodsQuickSearchFragment fragment = new POSGoodsQuickSearchFragment();
        fragment.setArguments(arg);
        // Called after construction, so it overrides the enableInput(true) set in the fragment's
        // constructor.
        fragment.enableInput(false);
        fragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String action) {
                finish();
            }

            @Override
            public boolean onSelected(List<Bundle> items) {
                finish();
                return true;
            }
        });
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.content_frame, fragment)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled above closes the screen, the same as cancel.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
