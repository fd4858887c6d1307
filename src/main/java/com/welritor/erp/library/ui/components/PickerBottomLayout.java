/*
 * Builds a picker's bottom bar as a FrameLayout, with the cancel text pinned to the left edge and
 * the done group pinned to the right edge. The done group is a horizontal LinearLayout holding the
 * badge and then the label. The bar sets no click listeners and never changes the badge text. The
 * host uses the public fields to attach actions, fill the count and make the badge visible.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Bottom bar of a picker: a cancel button on the left and, on the right, a done button made of a
 * round count badge (hidden until used) and a label.
 */
public class PickerBottomLayout extends FrameLayout {
    public final TextView cancelButton;
    public final LinearLayout doneButton;
    public final TextView doneButtonTextView;
    public final TextView doneButtonBadgeTextView;

    public PickerBottomLayout(Context context, boolean darkTheme) {
        super(context);
        // The darkTheme flag chooses both this background and the text colour below, so the labels
        // stay readable in either theme.
        setBackgroundColor(darkTheme ? 0xff1a1a1a : 0xffffffff);
        int textColor = darkTheme ? 0xffffffff : 0xff212121;

        cancelButton = new TextView(context);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelButton.setTextColor(textColor);
        cancelButton.setGravity(Gravity.CENTER);
        // The 20dp side padding widens the touch area beyond the text, and MATCH_PARENT height
        // makes the whole bar height tappable.
        cancelButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
        cancelButton.setText("取消");
        addView(cancelButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        doneButton = new LinearLayout(context);
        doneButton.setOrientation(LinearLayout.HORIZONTAL);
        doneButton.setGravity(Gravity.CENTER_VERTICAL);
        // Both buttons use the same 20dp side padding, so their labels sit the same distance from
        // the bar's edges.
        doneButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        addView(doneButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT));

        doneButtonBadgeTextView = new TextView(context);
        doneButtonBadgeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        doneButtonBadgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        doneButtonBadgeTextView.setTextColor(0xffffffff);
        doneButtonBadgeTextView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xff4caf50);
        // With the 23dp badge height and 23dp minimum width, an 11dp radius gives a single-digit
        // badge a nearly circular shape. Longer counts stretch it into a pill.
        badge.setCornerRadius(AndroidUtilities.dp(11));
        doneButtonBadgeTextView.setBackgroundDrawable(badge);
        doneButtonBadgeTextView.setMinWidth(AndroidUtilities.dp(23));
        // The 1dp bottom padding lifts the digits slightly inside the badge.
        doneButtonBadgeTextView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), AndroidUtilities.dp(1));
        // GONE rather than INVISIBLE, so a hidden badge takes no space and the label stays flush
        // against the right padding.
        doneButtonBadgeTextView.setVisibility(View.GONE);
        // The 10dp end margin separates the badge from the label once the host shows it.
        doneButton.addView(doneButtonBadgeTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 23, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));

        doneButtonTextView = new TextView(context);
        doneButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        doneButtonTextView.setTextColor(textColor);
        doneButtonTextView.setGravity(Gravity.CENTER);
        doneButtonTextView.setTypeface(Typeface.DEFAULT_BOLD);
        doneButtonTextView.setText("确定");
        doneButton.addView(doneButtonTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }
}
