/*
 * Subclass of the platform number picker with only the Context constructor, so it is built from
 * code.
 */
package com.welritor.android.ui.Components;

import android.content.Context;

/**
 * The platform number picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
