/*
 * Adds a white 16dip label that fills the whole button. It only has the constructor that takes
 * attributes.
 */
package com.welritor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.widget.button.ProgressFabButton;

/**
 * Round progress button with a short label on the circle instead of an icon.
 */
public class ProgressFabTextButton extends ProgressFabButton {

    private final TextView textView;

    public ProgressFabTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        // Added after the parent's circle and progress bar, so the label draws above both and
        // stays visible while progress shows.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
