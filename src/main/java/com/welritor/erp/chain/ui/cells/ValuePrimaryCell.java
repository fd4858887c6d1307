/*
 * A 64dp tile that stacks a large value in the theme primary colour at the top centre over a
 * smaller dark caption at the bottom centre. setValue just replaces both texts.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.auth.ThemeColors;

public class ValuePrimaryCell extends FrameLayout {

    private TextView captionTextView;
    private TextView valueTextView;

    public ValuePrimaryCell(Context context) {
        super(context);
        valueTextView = new TextView(context);
        valueTextView.setTextColor(ThemeColors.primaryColor);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setSingleLine(true);
        valueTextView.setGravity(Gravity.CENTER);
        // The 8dp top margin here and the 8dp bottom margin on the caption pin the two lines to
        // opposite edges of the 64dp tile.
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 8, 16, 8));

        captionTextView = new TextView(context);
        captionTextView.setTextColor(0xff212121);
        captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        captionTextView.setEllipsize(TextUtils.TruncateAt.END);
        captionTextView.setSingleLine(true);
        captionTextView.setGravity(Gravity.CENTER);
        addView(captionTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 16, 0, 16, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 64dp whatever the parent asks, so tiles placed side by
        // side, as in VipMemberValueDetailCell, line up.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Both arguments go straight to the TextViews, so spans in either are kept.
     */
    public void setValue(CharSequence caption, CharSequence value) {
        captionTextView.setText(caption);
        valueTextView.setText(value);
    }
}
