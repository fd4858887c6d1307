/*
 * A horizontal key/value row: a grey key on the left takes one share of the width and a dark,
 * right-aligned value takes two. By default both are single-line and the row is exactly 40dp high.
 * setIsMulite switches the value to wrapping text and lets the row measure its own height.
 * setValue fills the texts and toggles the bottom divider the same way as the other cells.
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

public class VipMemberShipCell extends LinearLayout {

    private static Paint paint;
    private TextView keyView;
    private TextView valueView;
    private boolean needDivider;
    private boolean isMulite = false;

    public VipMemberShipCell(Context context) {
        super(context);
        initView(context);
    }

    public VipMemberShipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipMemberShipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        keyView = new TextView(context);
        keyView.setTextColor(0xff696969);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        keyView.setLines(1);
        keyView.setMaxLines(1);
        keyView.setSingleLine(true);
        keyView.setEllipsize(TextUtils.TruncateAt.END);
        keyView.setGravity(Gravity.LEFT);
        // A width of 0 with weights 1 and 2 splits the leftover width 1:2. For example, with 300px
        // to share, the key gets 100px and the value 200px.
        addView(keyView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 16, 8, 8, 8));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.RIGHT);
        addView(valueView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 2.0f, 8, 8, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In multi-line mode, an UNSPECIFIED height lets LinearLayout take whatever height the
        // wrapped value needs. Otherwise the row is forced to exactly 40dp.
        if (isMulite) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
        }
    }

    /**
     * The view's line settings are changed together with the flag, so the text mode and the height
     * rule in onMeasure stay in step.
     */
    public void setIsMulite(boolean isMulite) {
        this.isMulite = isMulite;
        if (isMulite) {
            valueView.setLines(0);
            valueView.setMaxLines(0);
            valueView.setSingleLine(false);
        } else {
            // This restores single-line mode to match the fixed 40dp height.
            valueView.setLines(1);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
        }
    }

    public void setValue(CharSequence key, CharSequence value, boolean divider) {
        keyView.setText(key);
        valueView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    /**
     * This replaces the default dark value colour until it is set again.
     */
    public void setValueTextColor(int color){
        valueView.setTextColor(color);
    }

}
