/*
 * The platform Switch with a Context constructor and resetLayout.
 */
package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * The platform switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    /**
     * Rebuilds the on/off labels, so the next layout measures them again.
     */
    public void resetLayout() {
        // Passing the current labels back through the setters triggers the rebuild; the text does
        // not change.
        setTextOn(getTextOn());
        setTextOff(getTextOff());
    }
}
