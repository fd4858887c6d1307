/*
 * Styles a TextView as a counter badge: white 13dp centred text on a background drawable, at least
 * dp(23) pixels wide.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.R;

public class BadgeTextView extends TextView {

    public BadgeTextView(Context context) {
        super(context);
        initStyle(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context);
    }

    /**
     * Every constructor calls this after super has applied any XML attributes. The values set here
     * therefore replace an XML text size, colour, gravity, background, minimum width or padding.
     */
    private void initStyle(Context context) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bluecounter);
        setMinWidth(AndroidUtilities.dp(23));
        // Horizontal padding of dp(8) on each side, plus one dp at the bottom.
        setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), AndroidUtilities.dp(1));
    }
}
