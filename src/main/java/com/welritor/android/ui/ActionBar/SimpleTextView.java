/*
 * A single-line TextView that ends cut text with an ellipsis, takes its size in dp, and shows an
 * optional left compound drawable whose vertical offset is set separately.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * One-line text, cut with an ellipsis, with an optional drawable on its left.
 */
public class SimpleTextView extends TextView {

    private int leftDrawableTopPadding;

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setCompoundDrawablePadding(AndroidUtilities.dp(4));
    }

    /**
     * Size in dp.
     */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Moves the left drawable down by value pixels (up when negative).
     */
    public void setLeftDrawableTopPadding(int value) {
        // Only setLeftDrawable reads this value, so set it before passing the drawable in.
        // Changing it later leaves the current drawable where it is.
        leftDrawableTopPadding = value;
    }

    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            // The bounds keep the intrinsic size and shift both edges by the padding. For example,
            // a 24x24 drawable with padding 2 gets (0, 2, 24, 26). A null drawable clears the left
            // slot.
            drawable.setBounds(0, leftDrawableTopPadding, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + leftDrawableTopPadding);
        }
        setCompoundDrawables(drawable, null, null, null);
    }
}
