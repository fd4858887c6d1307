/*
 * Subclass of the library's MaterialEditText that adds only a one-argument constructor for
 * building the field in code.
 */
package com.welritor.android.ui.Components.materialedittext;

import android.content.Context;

/**
 * The material edit text of the materialedittext library (floating label, base/primary/error
 * colors, character counter).
 */
public class MaterialEditText extends com.rengwuxian.materialedittext.MaterialEditText {

    public MaterialEditText(Context context) {
        super(context);
    }
}
