/*
 * Runs the base setup first and then overwrites its back drawable and colours with the light
 * style, so the theme colour set by the base class never shows.
 */
package com.welritor.android.ui.base;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.BackDrawable;

/**
 * Light grey bar with a dark back arrow and dark title.
 */
public class LightActionBarActivity extends BaseActionBarActivity {

    @Override
    protected void onSetupActionBar(ActionBar bar) {
        super.onSetupActionBar(bar);
        setLightStyle(bar);
    }

    /**
     * Package-private so that LightDialogFragment can give its bar the same style.
     */
    static void setLightStyle(ActionBar bar) {
        BackDrawable backDrawable = new BackDrawable(false);
        backDrawable.setColor(0xff757575);
        bar.setBackButtonDrawable(backDrawable);
        bar.setBackgroundColor(0xfff0f0f0);
        bar.setTitleColor(0xff212121);
        bar.setSubtitleColor(0x8a000000);
        bar.setItemsBackgroundColor(0x0f000000, false);
    }
}
