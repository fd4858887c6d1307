/*
 * Spacer whose only state is cellHeight, which onMeasure forces on the frame as an exact height
 * while the width follows the parent.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;

/**
 * Blank spacer row of a set height (8dp until setHeight).
 */
public class EmptyCell extends FrameLayout {

    private int cellHeight;

    public EmptyCell(Context context) {
        super(context);
        cellHeight = AndroidUtilities.dp(8);
    }

    /**
     * height in pixels.
     */
    public void setHeight(int height) {
        // Stored in pixels as given, with no conversion.
        cellHeight = height;
        // The height is only read in onMeasure, so without this call the old height stays until
        // some other layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }
}
