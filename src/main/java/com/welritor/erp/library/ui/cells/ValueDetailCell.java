/*
 * Stacks a small grey caption above a larger dark value, both in sp units so they follow the
 * user's font scale, with an optional bottom divider. Height comes from the content, and
 * setMultiline switches the value between one line and wrapping. ValueRowCell uses two of these
 * side by side in multiline mode.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class ValueDetailCell extends LinearLayout {
    private static Paint linePaint;
    private TextView captionView;
    private TextView valueView;
    private boolean needDivider;
    private boolean multiline;

    public ValueDetailCell(Context context) {
        super(context);
        init(context);
    }

    public ValueDetailCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueDetailCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here; the shared paint is created only on the first call.
     */
    private void init(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);

        captionView = new TextView(context);
        captionView.setTextColor(0xff8a8a8a);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        captionView.setLines(1);
        captionView.setMaxLines(1);
        captionView.setSingleLine(true);
        captionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // A wrap-content width keeps each text only as wide as it is, placed at the left by the
        // 17dp margins.
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 17, 10, 17, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setGravity(Gravity.LEFT);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        // Clearing the value's own padding leaves the 6dp margin as the only gap under the
        // caption.
        valueView.setPadding(0, 0, 0, 0);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 17, 6, 17, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    /**
     * Wrapping lets long values make the cell taller, since no onMeasure override fixes the
     * height.
     */
    public void setMultiline(boolean value) {
        multiline = value;
        if (value) {
            valueView.setLines(0);
            valueView.setMaxLines(0);
            valueView.setSingleLine(false);
        } else {
            valueView.setLines(1);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
        }
    }
}
