/*
 * Base activity that gives the action bar a light theme: the primary-color background, a faint
 * dark item background, a back arrow, and dark title and subtitle text. onSetupActionBar calls
 * setupActionBarMenu with addMenu true, and subclasses override that hook to add menu items.
 */
package com.welritor.erp.chain.ui.activity;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

public class ThemeActionBarActivity extends BaseActionBarActivityWithAnalytics {

    /**
     * Empty by default, so the bar has no menu items unless a subclass adds them.
     */
    @Override
    protected void setupActionBarMenu(ActionBar actionBar, boolean addMenu) {

    }

    @Override
    protected void onSetupActionBar(ActionBar actionBar) {
        actionBar.setBackgroundResource(R.color.actionbar_primary);
        // 0x0f000000 is a very faint translucent black in ARGB.
        actionBar.setItemsBackgroundColor(0x0f000000, false);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_black_24dp);
        setupActionBarMenu(actionBar, true);
    }

    @Override
    protected void setActionBarSubTitle(ActionBar actionBar, CharSequence value) {
        // A null bar is ignored. The subtitle is drawn in 0x8A000000, a semi-transparent black,
        // while titles use opaque 0xFF212121.
        if (actionBar != null) {
            actionBar.setSubtitle(value);
            actionBar.setSubtitleColor(0x8A000000);
        }
    }

    @Override
    protected void setActionBarTitle(ActionBar actionBar, CharSequence value) {
        if (actionBar != null) {
            actionBar.setTitle(value);
            actionBar.setTitleColor(0xFF212121);
        }
    }

    @Override
    protected void setActionBarTitleOverlayText(ActionBar actionBar, String value) {
        if (actionBar != null) {
            actionBar.setTitleOverlayText(value);
            actionBar.setTitleColor(0xFF212121);
        }
    }

}
