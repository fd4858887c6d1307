/*
 * Section title in an accent blue, held at the bottom-left of a fixed 40dp band. It can be built
 * in code or inflated from XML.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 40dp section title in the accent colour.
 */
public class HeaderCell extends FrameLayout {

    private final TextView textView;

    public HeaderCell(Context context) {
        // Passes null attributes so both constructors share one setup path.
        this(context, null);
    }

    /** Also built from layout XML. */
    public HeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = CellUtils.createTextView(context, 15, 0xff3e90cf, true);
        // Bottom gravity together with the bottom margin of 8 keeps the text 8 above the band's
        // lower edge instead of centring it.
        textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 17, 0, 17, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed dp(40) height whatever the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
