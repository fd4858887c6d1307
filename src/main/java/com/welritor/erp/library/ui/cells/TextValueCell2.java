/*
 * Shows one value as text in a vertical layout with a fixed pale background and a 16dp margin on
 * every side of the text. The constructor builds the single inner TextView once, and the public
 * setters only restyle or refill it.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class TextValueCell2 extends LinearLayout {

    private TextView valueView;

    public TextValueCell2(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xfffff9c4);

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // Adds dp(4) pixels of extra space between lines with a multiplier of 1, so wrapped values
        // get a fixed gap whatever the text size.
        valueView.setLineSpacing(AndroidUtilities.dp(4), 1f);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));
    }

    public void setTextColor(int color) {
        valueView.setTextColor(color);
    }

    public void setTextSize(int sizeDp) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }
}
