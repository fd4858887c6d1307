/*
 * Places two multiline caption-and-value cells side by side at equal widths and draws a line along
 * its bottom, plus an optional vertical line between the halves. Each half wraps its own text, so
 * with a wrap-content height the taller half sets the row height.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;

public class ValueRowCell extends LinearLayout {
    private static Paint linePaint;
    /**
     * Both sides are built in init and never replaced.
     */
    private ValueDetailCell leftCell;
    private ValueDetailCell rightCell;
    private boolean needDivider;

    public ValueRowCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueRowCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; the bottom line is drawn always.
        setWillNotDraw(false);

        leftCell = new ValueDetailCell(context);
        leftCell.setMultiline(true);
        // Zero width with weight 1.0 on both children gives each exactly half of the row.
        addView(leftCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        rightCell = new ValueDetailCell(context);
        rightCell.setMultiline(true);
        addView(rightCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The centre line at width / 2 spans between the top and bottom padding.
            canvas.drawLine(getWidth() / 2, getPaddingTop(), getWidth() / 2, getHeight() - getPaddingBottom(), linePaint);
        }
        // Last pixel row, inside the horizontal padding.
        canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
    }

}
