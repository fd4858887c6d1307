/*
 * Fixed-size box whose letter is centred in a TextView that fills it. The size ignores the parent
 * entirely.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 54x64dp section letter drawn beside the first row of a letter section.
 */
public class LetterSectionCell extends FrameLayout {

    private final TextView textView;

    public LetterSectionCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 22, 0xff808080, true);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both of the parent's specs are discarded and replaced with exact 54 and 64dp sizes. Even
        // inside a wider or taller parent the cell measures 54 by 64, and the parent must position
        // it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setLetter(String letter) {
        // Only the text changes; the size is fixed, so no relayout is requested.
        textView.setText(letter);
    }
}
