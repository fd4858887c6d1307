/*
 * A white-text TextView on a rounded pill whose drawable stays in a field, so its colour can
 * change later. setValue formats the count against the cap from setMax, and show and hide toggle
 * visibility.
 */
package com.welritor.android.ui.Components.badge;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

/**
 * A count in a rounded pill. Counts above the maximum show as "max+", e.g. 120 with max 99
 * shows "99+".
 */
public class BadgeView extends TextView {

    /**
     * The same instance is installed as the background, so setBadgeBackgroundColor changes what is
     * shown.
     */
    private final GradientDrawable background = new GradientDrawable();
    /**
     * No cap by default: no int is above Integer.MAX_VALUE, so every value shows as is.
     */
    private int max = Integer.MAX_VALUE;

    public BadgeView(Context context) {
        super(context);
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth(AndroidUtilities.dp(18));
        setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        setHeight(AndroidUtilities.dp(18));
        // Half of the 18dp height, which makes both ends fully round.
        background.setCornerRadius(AndroidUtilities.dp(9));
        background.setColor(0xffe53935);
        setBackgroundDrawable(background);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        // Only values strictly above max get the plus: with max 99, 99 shows "99" and 100 shows
        // "99+".
        setText(value > max ? max + "+" : String.valueOf(value));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
