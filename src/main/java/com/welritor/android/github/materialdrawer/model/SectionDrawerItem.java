/*
 * Replaces the base row with a bare TextView of the name and ignores any icon and the selected
 * flag. Because isEnabled is false, the row can't be tapped.
 */
package com.welritor.android.github.materialdrawer.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * Title over a group of drawer entries; it can't be tapped.
 */
public class SectionDrawerItem extends BaseDrawerItem<SectionDrawerItem> {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View createView(Context context, boolean selected) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0x8a000000);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The same minimum height that BaseDrawerItem rows get, so section titles line up with the
        // entries.
        textView.setMinHeight(AndroidUtilities.dp(48));
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        textView.setText(getNameText(context));
        return textView;
    }
}
