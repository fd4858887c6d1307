/*
 * Explanatory text row with no onMeasure override. Its height is the text plus margins of 10 above
 * and 17 below, with 17 on each side.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Grey explanatory text under a group of settings, as high as the text.
 */
public class TextInfoPrivacyCell extends FrameLayout {

    private final TextView textView;

    public TextInfoPrivacyCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 14, 0xff808080, false);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 17, 10, 17, 17));
    }

    public void setText(CharSequence text) {
        // Any CharSequence is accepted, so styled text keeps its spans, and the row resizes to the
        // new text.
        textView.setText(text);
    }
}
