/*
 * Plain View with a fixed 12dp height and the parent's full width. It draws a line along its top
 * edge and then a bottom divider through CellUtils.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * 12dp grey gap between groups of rows, edged by a line above and below.
 */
public class ShadowSectionCell extends View {

    public ShadowSectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs the full width at y 0, using the shared CellUtils.dividerPaint like the bottom
        // line.
        canvas.drawLine(0, 0, getWidth(), 0, CellUtils.dividerPaint);
        CellUtils.drawBottomDivider(canvas, this);
    }
}
