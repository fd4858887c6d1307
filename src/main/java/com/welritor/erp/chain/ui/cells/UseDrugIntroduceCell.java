/*
 * Shows a heading above a body text in a vertical stack; setValue replaces both texts and nothing
 * else changes after construction.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class UseDrugIntroduceCell extends LinearLayout {

    private TextView titleText;
    private TextView contentText;

    public UseDrugIntroduceCell(Context context) {
        super(context);
        initView(context);
    }

    public UseDrugIntroduceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        titleText = new TextView(context);
        titleText.setTextColor(0xFF757575);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // The heading is held to one line and ellipsized at the end; the body below has no line
        // limit.
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        AndroidUtilities.setMaterialTypeface(titleText);

        addView(titleText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 16, 16, 16, 8));

        contentText = new TextView(context);
        contentText.setTextColor(0xFF212121);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Adds 4dp between body lines on top of the normal line height, with a multiplier of 1.
        contentText.setLineSpacing(AndroidUtilities.dp(4), 1);
        AndroidUtilities.setMaterialTypeface(contentText);

        // Margins mirror the heading's: 8dp between the two views, 16dp on the outer edges.
        addView(contentText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 16, 8, 16, 16));
    }

    public void setValue(CharSequence title, CharSequence text) {
        titleText.setText(title);
        contentText.setText(text);
    }
}
