/*
 * A 100 dp tall menu tile with an icon above a one-line label, both tinted the same colour. The
 * checked flag picks highlightColor or defaultColor. Every setter that changes the flag or either
 * colour reapplies the tint at once through updateColors, so these calls can come in any order.
 * setItem changes only the icon and label and leaves the tint alone.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class ScannerMenuCell extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    private boolean checked = false;
    private int defaultColor;
    private int highlightColor;

    public ScannerMenuCell(Context context) {
        super(context);
        initView(context);
    }

    public ScannerMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScannerMenuCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Icon and text always get the same colour: a colour filter on the image and the text colour
     * on the label.
     */
    private void updateColors() {
        if (checked) {
            iconView.setColorFilter(highlightColor);
            textView.setTextColor(highlightColor);
        } else {
            iconView.setColorFilter(defaultColor);
            textView.setTextColor(defaultColor);
        }
    }

    private void initView(Context context) {
        // The starting colours are white and 0xff2baf2b; callers can replace both through the
        // setters.
        defaultColor = Color.WHITE;
        highlightColor = 0xff2baf2b;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // Applied directly because initView does not call updateColors. checked starts false, so
        // this matches what updateColors would choose.
        iconView.setColorFilter(defaultColor);
        addView(iconView, LayoutHelper.createLinear(48, 48));
        textView = new TextView(context);
        textView.setTextColor(defaultColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper
                .WRAP_CONTENT, 8, 4, 8, 4));
    }

    public void setItem(int icon, String title) {
        iconView.setImageResource(icon);
        textView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int normalSize = AndroidUtilities.dp(100);
        // Fixes the height whatever the parent proposes; the 48-unit icon and the label must both
        // fit inside it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(normalSize, MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean mChecked) {
        this.checked = mChecked;
        updateColors();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        updateColors();
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        updateColors();
    }
}
