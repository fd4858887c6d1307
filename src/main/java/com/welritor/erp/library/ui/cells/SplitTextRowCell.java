/*
 * A row with a grey caption taking one third of the width and a dark value taking two thirds, both
 * free to wrap, plus an optional bottom divider. There is no onMeasure override, so the row height
 * follows the taller text, with a 36dp floor. setData sets the texts, the divider flag and whether
 * onDraw runs.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class SplitTextRowCell extends LinearLayout {
    /**
     * One paint shared by all instances, made by the first constructor.
     */
    private static Paint linePaint;
    private TextView captionView;
    private TextView valueView;
    private boolean needDivider;

    public SplitTextRowCell(Context context, boolean equals) {
        super(context);

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        setOrientation(HORIZONTAL);
        setMinimumHeight(AndroidUtilities.dp(36));
        setGravity(Gravity.TOP);

        captionView = new TextView(context);
        captionView.setTextColor(0xff8a8a8a);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.RIGHT);
        // Weights 1.0 and 2.0 with zero widths split the space after margins 1:2. Neither view is
        // set to single-line, so long text wraps and makes the row taller.
        addView(captionView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 4, 8, 4));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setGravity(Gravity.LEFT);
        addView(valueView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 2.0f, 8, 4, 8, 4));
    }

    public void setData(CharSequence caption, CharSequence value, boolean divider) {
        captionView.setText(caption);
        valueView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel row, inside the padding on both sides.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    public void setCaptionTextSize(int sizeSp) {
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp);
    }

    public void setValueTextSize(int sizeSp) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp);
    }
}
