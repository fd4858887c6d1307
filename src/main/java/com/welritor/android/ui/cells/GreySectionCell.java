/*
 * Grey band holding one title TextView, inset 16 on each side. onMeasure pins the height, so the
 * band never grows with its title, and setText only swaps the text.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 36dp grey band with a small grey title.
 */
public class GreySectionCell extends FrameLayout {

    private final TextView textView;

    public GreySectionCell(Context context) {
        super(context);
        setBackgroundColor(0xfff2f2f2);
        textView = CellUtils.createTextView(context, 14, 0xff8a8a8a, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an exact dp(36) while the width spec passes
        // through. The MATCH_PARENT title is therefore measured to the same height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        // No relayout is needed because the cell's height does not depend on the text.
        textView.setText(text);
    }
}
