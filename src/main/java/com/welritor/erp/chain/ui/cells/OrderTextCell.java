/*
 * Draws a one-line label row, optionally with a right-aligned number and a bottom divider.
 * setValue sets the label, its text color and whether the divider is drawn, and the divider also
 * adds one pixel to the measured height. setText reveals and fills the number. The divider Paint
 * is static and shared by every instance.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class OrderTextCell extends LinearLayout {
    private TextView textView;
    private boolean needDivider;
    private TextView numView;

    private static Paint paint;

    public OrderTextCell(Context context) {
        super(context);
        initView(context);
    }

    public OrderTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        setOrientation(HORIZONTAL);

        textView = new TextView(context);
        textView.setTextColor(0xff969696);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT);
        // Weight 1.0f lets the label take all the width the number view does not use, which pushes
        // the number to the right edge.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 1.0f));

        numView = new TextView(context);
        numView.setTextColor(0xff969696);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        numView.setSingleLine(true);
        numView.setEllipsize(TextUtils.TruncateAt.END);
        numView.setGravity(Gravity.RIGHT);
        // The number view starts GONE, and only setText makes it visible. Nothing in this class
        // hides it again, so a reused cell keeps showing its last number until setText is called
        // with another.
        numView.setVisibility(GONE);
        addView(numView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A divider adds one pixel so the line at getHeight() - 1 falls below the content height.
        // For example, if dp(40) gives 80 pixels, the height becomes 81 and the line is drawn at y
        // = 80. The new height applies on the next measure pass.
        int height = AndroidUtilities.dp(40) + (needDivider ? 1 : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setText(String num) {
        numView.setVisibility(VISIBLE);
        numView.setText(num);
    }

    /**
     * The second argument goes straight to setTextColor, so it must be an ARGB color, not a
     * resource id. Drawing is enabled only when a divider is wanted, because onDraw draws nothing
     * else.
     */
    public void setValue(String text, int backgroundId, boolean divider) {
        textView.setText(text);
        textView.setTextColor(backgroundId);
        needDivider = divider;
        setWillNotDraw(!needDivider);
    }
}
