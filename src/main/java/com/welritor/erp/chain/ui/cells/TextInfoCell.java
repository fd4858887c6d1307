/*
 * A vertical LinearLayout row, exactly 40 dp tall, that centers one line of ellipsized,
 * semi-transparent text, with an optional divider along its bottom. setValue sets the text and the
 * divider flag, and setValueSize overrides the 16 sp default text size.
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

public class TextInfoCell extends LinearLayout {

    private TextView textView;

    /**
     * Per-instance stroke paint for the divider, created once in initView.
     */
    private Paint paint;
    private boolean needDivider;

    public TextInfoCell(Context context) {
        super(context);
        initView(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xffd9d9d9);
            paint.setStyle(Paint.Style.STROKE);
        }

        setOrientation(LinearLayout.VERTICAL);
        // Centers the single child; the text view also centers its own text, so short labels sit
        // in the middle of the row.
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextColor(0x80000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity
                .CENTER, 16, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The height is not grown for the divider here, so the line takes the last pixel row
            // of the fixed 40 dp height.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored; the row is always exactly dp(40) tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, boolean divider) {
        textView.setText(name);
        needDivider = divider;
        // A LinearLayout skips onDraw by default, so drawing is enabled only when there is a
        // divider to paint.
        setWillNotDraw(!needDivider);
    }

    public void setValueSize(int sizeSP) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
    }
}
