/*
 * Light variant that replaces the whole bar setup with a grey back arrow, a light grey bar, a
 * darker grey status bar, and dark title and subtitle text. It does not call the parent's
 * onSetupActionBar, so isErpTheme has no effect here.
 */
package com.welritor.erp.library.ui;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.library.R;

public class CustomBaseLightActivity extends CustomBaseDarkActivity {
    @Override
    protected void onConfigureActionBar(final ActionBar actionBar, boolean firstConfig) {

    }

    @Override
    protected void onSetupActionBar(final ActionBar actionBar) {
        actionBar.setAllowOverlayTitle(true);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_grey600_24dp);
        onConfigureActionBar(actionBar, true);
        // 0xfff0f0f0 is an opaque light grey. The status bar below uses the opaque 0xff9E9E9E.
        setActionBarColor(actionBar, 0xfff0f0f0);
        setStatusBarColor(0xff9E9E9E);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
    }


    /**
     * The subtitle uses 0x8A000000, which is black with alpha 0x8A, while titles use opaque
     * 0xFF212121; a null bar is skipped.
     */
    @Override
    protected void setActionBarSubTitle(ActionBar actionBar, CharSequence subtitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
            actionBar.setSubtitleColor(0x8A000000);
        }
    }

    @Override
    protected void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setTitleColor(0xFF212121);
        }
    }

    /**
     * Overlay text also resets the title color so it matches the light bar.
     */
    @Override
    protected void setActionBarTitleOverlayText(ActionBar actionBar, String text) {
        if (actionBar != null) {
            actionBar.setTitleOverlayText(text);
            actionBar.setTitleColor(0xFF212121);
        }
    }
}
