/*
 * Shows one row with a grey caption on the left and a dark value on the right, split by layout
 * weights, with an optional 1px bottom divider. setData sets both texts and the divider flag, and
 * turns drawing on only when a divider is wanted. onMeasure fixes the height at 48dp, or 36dp in
 * small style, unless multiline value mode lets the row grow with its text. All instances share
 * one divider paint, created lazily.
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

public class CaptionValueCell extends LinearLayout {

    private TextView captionView;
    private TextView valueView;

    private boolean smallStyle = false;
    private boolean needDivider;
    private boolean multilineValue;

    /**
     * Shared by every instance and created by the first constructor call, so any later change to
     * its color or width would show in all cells.
     */
    private static Paint linePaint;

    public CaptionValueCell(Context context) {
        this(context, false);
    }

    public CaptionValueCell(Context context, boolean equals) {
        super(context);

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        setOrientation(HORIZONTAL);
        setMinimumHeight(AndroidUtilities.dp(48));
        setGravity(Gravity.TOP);

        captionView = new TextView(context);
        captionView.setTextColor(0xff8a8a8a);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        captionView.setLines(1);
        captionView.setMaxLines(1);
        captionView.setSingleLine(true);
        // A caption too long for its share is cut at its start, so its end stays visible.
        captionView.setEllipsize(TextUtils.TruncateAt.START);
        captionView.setGravity(Gravity.RIGHT);
        // Width 0 with the weight set below lets the weight alone decide the caption's share of
        // the row.
        addView(captionView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 17, 8, 8, 8));
        LayoutParams captionParams = (LayoutParams) captionView.getLayoutParams();
        captionParams.weight = 1;
        captionView.setLayoutParams(captionParams);

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueView.setGravity(Gravity.LEFT);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        addView(valueView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 8, 8, 17, 8));
        LayoutParams valueParams = (LayoutParams) valueView.getLayoutParams();
        // With equals true, caption and value weigh 1:1, so each gets half the space left after
        // margins. Otherwise the weights are 1:2, so the caption gets a third and the value two
        // thirds.
        valueParams.weight = equals ? 1 : 2;
        valueView.setLayoutParams(valueParams);
    }

    public void setData(CharSequence caption, CharSequence value, boolean divider) {
        captionView.setText(caption);
        valueView.setText(value);
        needDivider = divider;
        // onDraw runs only while this flag is cleared, so rows without a divider skip drawing
        // entirely.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!multilineValue) {
            // The extra pixel holds the divider drawn at getHeight() - 1, so a default-style row
            // with a divider is 48dp plus 1px tall.
            int height = AndroidUtilities.dp(smallStyle ? 36 : 48) + (needDivider ? 1 : 0);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // Multiline mode passes the parent's height spec through, so the row takes the height
            // its wrapped value needs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCaptionTextSize(int sizeSp) {
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp);
    }

    public void setMultilineValue(boolean value) {
        multilineValue = value;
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

    public void setSmallStyle(boolean smallStyle) {
        this.smallStyle = smallStyle;
        // Keeps the minimum height in step with the 36dp or 48dp fixed height that onMeasure uses.
        setMinimumHeight(AndroidUtilities.dp(smallStyle ? 36 : 48));
    }

    public void setValueTextSize(int sizeSp) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp);
    }
}
