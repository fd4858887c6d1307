/*
 * A 48dp-high horizontal row with a 24dp icon followed by a single-line label. initViews builds
 * both children once; setValue swaps the icon and the label text, and setTextColor restyles only
 * the label.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosBarCell extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;

    public PosBarCell(Context context) {
        super(context);
        initViews(context);
    }

    public PosBarCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosBarCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is 24dp square with 8dp margins on every side, so its block is 40dp wide and
        // fits inside the 48dp height.
        addView(iconView, LayoutHelper.createLinear(24, 24, 8, 8, 8, 8));

        labelView = new TextView(context);
        labelView.setTextColor(0xff212121);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setLines(1);
        labelView.setMaxLines(1);
        labelView.setSingleLine(true);
        labelView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(labelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 8, 0));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers is replaced by exactly 48dp, so the row height never
        // depends on the label; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * iconResId must name a drawable resource; a name longer than the row is cut with an ellipsis
     * at its end.
     */
    public void setValue(int iconResId, String name) {
        iconView.setImageResource(iconResId);
        labelView.setText(name);
    }

}
