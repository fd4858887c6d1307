/*
 * Gives subclasses helpers for styling an action bar: a theme-coloured background with a white
 * back arrow, a white title, and a way to set or reset the back-button image.
 */
package com.welritor.erp.chain.ui.fragment;

import android.graphics.Color;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.library.ui.base.BaseFragment;

public class HomeBaseFragment extends BaseFragment {

    protected void initActionBar(ActionBar actionBar) {
        setActionBarStyle(actionBar, ThemeColors.primaryColor);
    }

    protected void setActionBarStyle(ActionBar actionBar, int color) {
        actionBar.setBackgroundColor(color);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * Only this helper ignores a null action bar; the others call it directly.
     */
    protected void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setTitleColor(Color.WHITE);
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void configureActionBar(ActionBar actionBar, boolean isHome) {

    }

    protected void setDefaultBackButton(ActionBar actionBar) {
        // Passes resource id 0 to setBackButtonImage, leaving its meaning to ActionBar.
        setBackButtonImage(actionBar, 0);
    }

    protected void setBackButtonImage(ActionBar actionBar, int res) {
        actionBar.setBackButtonImage(res);
    }
}
