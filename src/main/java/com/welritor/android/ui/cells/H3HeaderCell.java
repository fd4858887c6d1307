/*
 * Sub-header laid out like GreySectionCell but with no background colour, plus setters that
 * restyle the title's colour and size. The height stays dp(36) whatever the text size.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 36dp grey sub-header.
 */
public class H3HeaderCell extends FrameLayout {

    private final TextView textView;

    public H3HeaderCell(Context context) {
        super(context);
        textView = CellUtils.createTextView(context, 14, 0xff757575, true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact dp(36) overrides the parent's height spec, and the title, matching the parent,
        // is measured to that height too.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sizeDp) {
        // The size is taken in density-independent units (COMPLEX_UNIT_DIP). A larger size still
        // gets the fixed band, which will not grow.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }
}
