/*
 * Hint row with no onMeasure override, so FrameLayout sizes it to the wrapped TextView plus its 8
 * top and bottom margins.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A hint line (text may hold spans such as icons), as high as the text.
 */
public class HelperTextCell extends FrameLayout {

    private final TextView textView;

    public HelperTextCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 14, 0xff757575, false);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 8));
    }

    public void setText(CharSequence text) {
        // A CharSequence keeps any spans in the text, and the row resizes with it.
        textView.setText(text);
    }
}
