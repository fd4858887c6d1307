/*
 * A FrameLayout whose three standard constructors pass straight to the superclass and add no
 * behavior. The AttributeSet forms let it be inflated from XML layouts.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base FrameLayout of the framework's cells.
 */
public class FrameLayoutFixed extends FrameLayout {

    public FrameLayoutFixed(Context context) {
        super(context);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
