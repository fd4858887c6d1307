/*
 * A white, rounded card showing one figure. An icon sits on the left, and a large value at the top
 * and a caption at the bottom are both centred in the space right of the icon. setValue sets all
 * three, and setValueTextColor overrides the value's theme color until it is called again. Only a
 * Context constructor exists, so the card is built in code rather than inflated from layout XML.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.config.ThemeColors;

public class ShippingChartCell extends CardView {

    private TextView captionView;
    private TextView valueView;
    private ImageView iconView;


    public ShippingChartCell(Context context) {
        super(context);

        setCardBackgroundColor(Color.WHITE);
        setRadius(AndroidUtilities.dp(4));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from API 21, hence the version check. Zero elevation leaves
            // the card drawn flat, without a shadow.
            setElevation(0);
        }
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.drawable.list_selector);
        // The inner frame takes its drawable state from the card, so its selector background
        // reacts when the card itself is pressed.
        frameLayout.setDuplicateParentStateEnabled(true);
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        frameLayout.addView(iconView, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 10, 0, 10));

        valueView = new TextView(context);
        valueView.setTextColor(ThemeColors.textPrimaryColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        valueView.setSingleLine(true);
        valueView.setMaxLines(1);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER);
        // The left inset of 48 clears the 24-wide icon placed 16 from the left, leaving a gap of 8
        // before the text.
        frameLayout.addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 48, 8, 16, 0));

        captionView = new TextView(context);
        captionView.setTextColor(0xff212121);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        captionView.setSingleLine(true);
        captionView.setMaxLines(1);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER);
        frameLayout.addView(captionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 48, 0, 16, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at AndroidUtilities.dp(72), and the value and caption are pinned to the
        // top and bottom of that height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    /**
     * icon must be a drawable resource id, because it is passed to setImageResource.
     */
    public void setValue(int icon, CharSequence title, CharSequence value) {
        iconView.setImageResource(icon);
        valueView.setText(value);
        captionView.setText(title);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
