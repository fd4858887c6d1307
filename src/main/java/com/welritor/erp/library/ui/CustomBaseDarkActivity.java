/*
 * Activity base that takes a class id from XConnectionManager and styles the action bar. The bar
 * gets a white back arrow, a primary color chosen by isErpTheme, and back navigation for menu id
 * -1. Subclasses customise it through onConfigureActionBar and isErpTheme.
 */
package com.welritor.erp.library.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.library.R;

public class CustomBaseDarkActivity extends DarkActionBarActivity {
    /**
     * Assigned right after super.onCreate; code that reads it before then sees 0.
     */
    protected int classGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classGuid = XConnectionManager.getInstance().generateClassGuid();
    }

    protected void onConfigureActionBar(final ActionBar actionBar, boolean firstConfig) {

    }

    @Override
    protected void onSetupActionBar(final ActionBar actionBar) {
        actionBar.setAllowOverlayTitle(true);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white_24dp);
        // The hook runs before the color below is applied.
        onConfigureActionBar(actionBar, true);
        Resources resources = getResources();
        // true selects erp_theme_primary and false selects theme_primary.
        setActionBarColor(actionBar, isErpTheme() ? resources.getColor(R.color.erp_theme_primary) : resources.getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, by calling onBackPressed; other ids do nothing here.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Defaults to the ERP color; LibDarkActionBarActivity returns false.
     */
    protected boolean isErpTheme() {
        return true;
    }

    @Override
    protected void setActionBarSubTitle(ActionBar actionBar, CharSequence subtitle) {
        super.setActionBarSubTitle(actionBar, subtitle);
    }

    @Override
    protected void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        super.setActionBarTitle(actionBar, title);
    }

    @Override
    protected void setActionBarTitleOverlayText(ActionBar actionBar, String text) {
        super.setActionBarTitleOverlayText(actionBar, text);
    }
}
