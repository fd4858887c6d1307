/*
 * Fills the parent's width with a fixed-height strip that draws nothing but its solid background.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * 8dp light grey gap between blocks.
 */
public class DividerSectionCell extends View {

    public DividerSectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff5f5f5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec's size whatever its mode. The parent's height spec is
        // ignored.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(8));
    }
}
