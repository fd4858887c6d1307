/*
 * A fixed-height horizontal row with a title that takes the remaining width and an icon at the
 * right. All three constructors route through initViews, so the cell builds the same children
 * whether created in code or inflated from XML, and setData fills both.
 */
package com.welritor.erp.chain.ui.test;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class SwipeCell extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;

    public SwipeCell(Context context) {
        super(context);
        initViews(context);
    }

    public SwipeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SwipeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all the width the icon leaves; text beyond three
        // lines ends in an ellipsis.
        addView(titleView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 16, 4, 8, 4));

        iconView=  new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is as wide as its drawable and as tall as the row; CENTER draws it unscaled in
        // the middle.
        addView(iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
    }

    public void setData(String title, int icon) {
        titleView.setText(title);
        iconView.setImageResource(icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 64dp, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
