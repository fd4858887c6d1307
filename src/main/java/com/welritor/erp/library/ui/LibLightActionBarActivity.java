/*
 * Adds one helper to LightActionBarActivity for colouring extra action bars, changing only title,
 * subtitle and item-press colours.
 */
package com.welritor.erp.library.ui;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.LightActionBarActivity;

/**
 * The library's screens with a light action bar.
 */
public class LibLightActionBarActivity extends LightActionBarActivity {

    /**
     * Text and pressed colours for a further bar of the screen (e.g. a side panel's) that keeps
     * the background and back icon it was given: dark ones for a light bar, white ones otherwise.
     */
    protected void setupActionBar(ActionBar bar, boolean light) {
        // Colours are ARGB ints: 0xff212121 is opaque near-black, and 0x8a000000 is black at about
        // 54% alpha.
        bar.setTitleColor(light ? 0xff212121 : 0xffffffff);
        bar.setSubtitleColor(light ? 0x8a000000 : 0xccffffff);
        bar.setItemsBackgroundColor(light ? 0x0f000000 : 0x2fffffff, false);
    }
}
