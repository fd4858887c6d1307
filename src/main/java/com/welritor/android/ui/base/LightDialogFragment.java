/*
 * Styles a bar with the light look and gives it a listener that dismisses the dialog on back and
 * ignores every other id.
 */
package com.welritor.android.ui.base;

import android.support.v4.app.DialogFragment;

import com.welritor.android.ui.ActionBar.ActionBar;

/**
 * Dialog fragment with a light ActionBar at its top; back (-1) closes it until the fragment sets
 * its own listener.
 */
public class LightDialogFragment extends DialogFragment {

    protected void setContentView(ActionBar bar) {
        LightActionBarActivity.setLightStyle(bar);
        // Always replaces any listener already on the bar, so a custom listener must be set after
        // this call.
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    dismiss();
                }
            }
        });
    }
}
