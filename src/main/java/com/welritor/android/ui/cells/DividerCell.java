/*
 * Measures to the full offered width and a fixed 16dp height plus vertical padding, then draws the
 * line with the shared CellUtils paint.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * 16dp row with a thin line across its middle, inside its left and right padding.
 */
public class DividerCell extends View {

    public DividerCell(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the padding is added on top, so the 16dp band stays whole.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(16) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8dp below the top padding is the middle of the 16dp band.
        float y = getPaddingTop() + AndroidUtilities.dp(8);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, CellUtils.dividerPaint);
    }
}
