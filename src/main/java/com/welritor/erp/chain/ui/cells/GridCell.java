/*
 * A fixed-height grid tile with a small centred icon over a one-line name. Its height is always
 * 64dp and its width follows the parent. The icon can be tinted with a solid colour or returned to
 * its own colours.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class GridCell extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private int imageHeigth = 0;
    private int imageWidth = 0;
    private int layoutHeigth = 0;

    public GridCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is 20dp square, with 8dp above and below it, so together with the text line the
        // content fits within the 64dp height.
        addView(iconView, LayoutHelper.createLinear(20, 20, 0, 8, 0, 8));

        nameView = new TextView(context);
        nameView.setMaxLines(1);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xff212121);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to exactly 64dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * When make is true, SRC_ATOP paints the colour over the icon's non-transparent pixels, which
     * recolours the shape and keeps its outline. When make is false, any earlier tint is removed.
     */
    public void setColorFilter(boolean make,int color){
        if(make){
            iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }else{
            iconView.clearColorFilter();
        }

    }
    public void setValue(int icon, String name) {
        iconView.setImageResource(icon);
        nameView.setText(name);
    }
}
