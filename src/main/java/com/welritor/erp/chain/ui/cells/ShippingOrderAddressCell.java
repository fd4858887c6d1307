/*
 * Draws a row of text with an optional icon and an optional divider along its bottom edge.
 * setTextAndIcon fills the text, decides whether the icon shows and decides whether the divider is
 * drawn, while setTextColor and setTextSize only restyle the text.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class ShippingOrderAddressCell extends LinearLayout {

    /**
     * Shared by every instance: the first cell to run init creates this light gray paint with a
     * 1px stroke, and later cells reuse it.
     */
    private static Paint paint;
    private TextView textView;
    private ImageView valueImageView;
    private boolean needDivider;

    public ShippingOrderAddressCell(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);
        // The row is at least 48dp tall even when the text is short.
        setMinimumHeight(AndroidUtilities.dp(48));

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 17, 10, 17, 10));

        valueImageView = new ImageView(context);
        valueImageView.setScaleType(ImageView.ScaleType.CENTER);
        valueImageView.setVisibility(INVISIBLE);
        addView(valueImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 17, 0, 17, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel row (height - 1) and is inset by the left and right
            // padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    public void setTextAndIcon(CharSequence text, int resId, boolean divider) {
        textView.setText(text);

        // A resId of 0 means no icon. INVISIBLE rather than GONE keeps the icon's slot, so the
        // layout is the same with or without an icon.
        if (resId != 0) {
            valueImageView.setVisibility(VISIBLE);
            valueImageView.setImageResource(resId);
        } else {
            valueImageView.setVisibility(INVISIBLE);
        }

        needDivider = divider;
        // ViewGroups skip onDraw by default, so drawing is switched on only when a divider is
        // wanted; without this call the line would never appear.
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

}
