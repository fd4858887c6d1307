/*
 * Displays a 48dp row with a left-aligned name, an optional right-aligned value and an optional
 * bottom divider. The entry points are setText and setTextAndValue. They fill the texts, show or
 * hide the value, and store the divider flag that both onMeasure and onDraw read. onMeasure sizes
 * the two text views itself, giving the value up to half the usable width and the name whatever
 * remains.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosEmployeeCell extends FrameLayout {
    /**
     * Static, so it is created once by the first cell built and then shared by every instance.
     */
    private static Paint linePaint;

    private TextView nameView;
    private TextView valueView;

    /**
     * When set, this adds one pixel to the measured height and enables drawing. It changes only
     * through the two text setters.
     */
    private boolean showDivider;

    public PosEmployeeCell(Context context) {
        super(context);
        setupViews(context);
    }

    public PosEmployeeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PosEmployeeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff2f8cc9);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. At density 1, for example, a row with a divider is
        // 49px and a plain row is 48px.
        final int height = AndroidUtilities.dp(48) + (showDivider ? 1 : 0);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

        // The 34dp subtracted here matches the 17dp left and right margins that both text views
        // are added with.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(34);
        // the value takes at most half the width; the name gets the rest
        int valueMaxWidth = availableWidth / 2;
        // When setText has made the value INVISIBLE it is not measured, so the name gets the whole
        // width. At density 1, a 400px row with no padding gives 366 available and a 183 cap. A
        // value measuring 100 then leaves 366 - 100 - 8 = 258 for the name.
        if (valueView.getVisibility() == VISIBLE) {
            valueView.measure(MeasureSpec.makeMeasureSpec(valueMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            availableWidth = availableWidth - valueView.getMeasuredWidth() - AndroidUtilities.dp(8);
        }
        // EXACTLY keeps the name out of the value's area even though its layout params say
        // MATCH_PARENT. A longer name is ellipsized at the end.
        nameView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setText(String name, boolean divider) {
        nameView.setText(name);
        valueView.setVisibility(INVISIBLE);
        showDivider = divider;
        // Drawing is switched off when there is no divider, because onDraw would paint nothing
        // then.
        setWillNotDraw(!divider);
    }

    public void setTextAndValue(String name, String value, boolean divider) {
        nameView.setText(name);
        valueView.setText(value);
        valueView.setVisibility(VISIBLE);
        showDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
