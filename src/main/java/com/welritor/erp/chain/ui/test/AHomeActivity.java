/*
 * Hosts a five-tab home screen in which a bottom TabBottomCell chooses which fragment fills the
 * content frame. A tap highlights the tab and calls selectTab, which creates that tab's fragment
 * the first time and swaps it in with replace. The current tab index is written to the instance
 * state and read back after recreation to reselect the same tab.
 */
package com.welritor.erp.chain.ui.test;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.base.CustomBaseActivity;
import com.welritor.erp.chain.ui.dashboard.DashboardFragment;
import com.welritor.erp.chain.ui.fragment.HomeAppsFragment;
import com.welritor.erp.chain.ui.fragment.HomeMyFragment;
import com.welritor.erp.chain.ui.fragment.HomeNewsFragment;
import com.welritor.erp.chain.ui.fragment.HomeSearchFragment;

public class AHomeActivity extends CustomBaseActivity {
    private DashboardFragment dashboardFragment;
    private HomeAppsFragment appsFragment;
    private HomeSearchFragment searchFragment;
    private HomeNewsFragment newsFragment;
    private HomeMyFragment myFragment;
    /**
     * Index of the shown tab, 0 to 4; saved under "position".
     */
    private int currentPosition = 0;

    /**
     * Positions 0 to 4 map to dashboard, apps, search, news and my; any other value records the
     * position but commits an empty transaction, leaving the frame as it was.
     */
    private void selectTab(final int position) {
        this.currentPosition = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                if (dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }
                transaction.replace(R.id.content_frame, dashboardFragment);
                break;
            case 1:
                if (appsFragment == null) {
                    appsFragment = new HomeAppsFragment();
                }
                transaction.replace(R.id.content_frame, appsFragment);
                break;
            case 2:
                if (searchFragment == null) {
                    searchFragment = new HomeSearchFragment();
                }
                transaction.replace(R.id.content_frame, searchFragment);
                break;
            case 3:
                if (newsFragment == null) {
                    newsFragment = new HomeNewsFragment();
                }
                transaction.replace(R.id.content_frame, newsFragment);
                break;
            case 4:
                if (myFragment == null) {
                    myFragment = new HomeMyFragment();
                }
                transaction.replace(R.id.content_frame, myFragment);
                break;

        }
        // Allows the commit even after state has been saved, where commit() would throw
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // Set before the content view exists; ADJUST_NOTHING stops the soft keyboard from resizing
        // or panning the layout, so the bottom bar does not move.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);

        final TabBottomCell tabCell = (TabBottomCell) findViewById(R.id.tab_cell);
        tabCell.setBackgroundColor(0xFFFFFFFF);
        tabCell.setDelegate(new TabBottomCell.TabDelegate() {
            @Override
            public void onTabSelected(int position) {
                // The tab is tinted first, then its fragment is swapped in.
                tabCell.setSelected(position);
                selectTab(position);
            }
        });
        tabCell.setSelected(0);
        // On first launch currentPosition is 0; after recreation onRestoreInstanceState runs later
        // and reselects the saved tab.
        selectTab(currentPosition);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, which falls back to the first tab.
        currentPosition = savedInstanceState.getInt("position");
        ((TabBottomCell) findViewById(R.id.tab_cell)).setSelected(currentPosition);
        selectTab(currentPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so the index is stored in the bundle the framework keeps.
        outState.putInt("position", currentPosition);
    }


}
