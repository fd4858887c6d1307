/*
 * A fixed-height cell inside a grey border that stacks a one-line label over a bold one-line
 * value. The views are built once in initViews, shared by all constructors, and updated only
 * through setTextAndValue.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.config.ThemeColors;

public class ShopEmployeeCell extends LinearLayout {

    private TextView nameView;
    private TextView valueView;

    public ShopEmployeeCell(Context context) {
        super(context);
        initViews(context);
    }

    public ShopEmployeeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShopEmployeeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is vertical, so the name sits directly above the value, and each view has 8dp
        // side margins.
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.layout_grey_border);

        nameView = new TextView(context);
        nameView.setTextColor(0xFF212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 4, 8, 2));

        valueView = new TextView(context);
        valueView.getPaint().setFakeBoldText(true);
        // The value color is whatever ThemeColors.textPrimaryColor holds when the cell is built.
        valueView.setTextColor(ThemeColors.textPrimaryColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 4));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cell is always exactly 56dp tall, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setTextAndValue(String text, String value) {
        nameView.setText(text);
        // A null value is shown as an empty string, so the previous value is cleared.
        valueView.setText(value == null ? "" : value);
        // Both views wrap their content, so new text can change their size, and a fresh layout
        // pass is requested after both are set.
        requestLayout();
    }


}
