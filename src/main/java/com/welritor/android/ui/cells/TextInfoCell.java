/*
 * Note row with no onMeasure override, so its height follows the centred text plus margins of 19
 * above and below.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Small grey centred note, as high as its text.
 */
public class TextInfoCell extends FrameLayout {

    private final TextView textView;

    public TextInfoCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 13, 0xff999999, false);
        // Centres the lines within the text view; the CENTER layout gravity below only places the
        // view itself in the frame.
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 19, 17, 19));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
