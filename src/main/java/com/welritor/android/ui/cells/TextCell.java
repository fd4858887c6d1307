/*
 * Single-line text row in a fixed 48dp frame. The text fills the frame less 17 on each side, and
 * the setters change only its text and colour.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 48dp row with one line of text.
 */
public class TextCell extends FrameLayout {

    private final TextView textView;

    public TextCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 16, 0xff212121, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 17, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to dp(48) whatever the parent asks, and the MATCH_PARENT text view
        // gets the same height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
