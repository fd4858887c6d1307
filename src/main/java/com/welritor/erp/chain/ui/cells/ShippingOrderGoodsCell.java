/*
 * Shows one goods line: name and description stacked on the left, a large value on the right, and
 * an optional bottom divider. setValue fills all three texts and turns the divider on or off,
 * while onMeasure fixes the height.
 */
package com.welritor.erp.chain.ui.cells;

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
import com.welritor.erp.library.config.ThemeColors;

/**
 * 商品信息，单元格
 */
public class ShippingOrderGoodsCell extends LinearLayout {

    /**
     * A single light gray 1px Paint shared by all instances, made by whichever cell runs init
     * first.
     */
    private static Paint paint;
    private TextView nameTextView;
    private TextView descTextView;
    private TextView valueTextView;
    private boolean needDivider;

    public ShippingOrderGoodsCell(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(HORIZONTAL);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width not taken by the value view
        // added after it.
        addView(layout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT,17,10,17,4));

        descTextView = new TextView(context);
        descTextView.setTextColor(0xff757575);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layout.addView(descTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT,17,0,17,10));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(ThemeColors.textPrimaryColor);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.CENTER);

        // The value keeps its natural width and is centered vertically at 24dp, larger than the
        // name and description.
        addView(valueTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_VERTICAL, 17, 10, 17, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line is drawn on the last pixel row, between the left and right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so the cell is always exactly 72dp tall and long
        // names or descriptions never grow the row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence name,CharSequence desc,CharSequence value, boolean divider) {
        nameTextView.setText(name);
        descTextView.setText(desc);
        valueTextView.setText(value);
        needDivider = divider;
        // ViewGroups skip onDraw by default, so drawing is enabled only when the divider is
        // wanted.
        setWillNotDraw(!divider);
    }

}
