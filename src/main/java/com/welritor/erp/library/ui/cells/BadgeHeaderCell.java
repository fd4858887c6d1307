/*
 * Renders a section header row inside a height forced to 40 dp: a title that takes the leftover
 * width and a count badge on the right. setHeader fills both and decides whether a 1-pixel divider
 * is drawn along the bottom; onDraw reads the flag that setHeader sets. All instances share one
 * static Paint, which onDraw recolours before each use.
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

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.components.BadgeTextView;

public class BadgeHeaderCell extends LinearLayout {
    private TextView titleView;
    private BadgeTextView badgeView;
    private boolean showDivider = false;
    /**
     * Created by the first instance and reused by every later one, so all header rows draw with
     * the same Paint object.
     */
    private static Paint dividerPaint;

    public BadgeHeaderCell(Context context) {
        super(context);
        initView(context);
    }

    public BadgeHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BadgeHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the title take whatever width the badge leaves, so the badge
        // keeps its size and a long title is squeezed instead.
        addView(titleView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL,
                16, 8, 16, 0));

        badgeView = new BadgeTextView(context);
        addView(badgeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 8, 16, 0));
    }

    public void setHeader(String title, int count, boolean divider) {
        titleView.setText(title);
        badgeView.setVisibility(VISIBLE);
        // Counts above 999 collapse to a fixed label: 1500 shows "999+", while 999 or 42 show as
        // they are. Negative counts are not clamped.
        badgeView.setText(count > 999 ? "999+" : String.format("%d", count));
        showDivider = divider;
        // A LinearLayout skips onDraw by default, so drawing is switched on only when a divider is
        // wanted.
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            dividerPaint.setColor(0xffd9d9d9);
            // Drawing at height - 1 puts the line on the last pixel row inside the view, between
            // the horizontal paddings.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1,
                    dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public void setSectionTextColor(int color) {
        titleView.setTextColor(color);
    }
}
