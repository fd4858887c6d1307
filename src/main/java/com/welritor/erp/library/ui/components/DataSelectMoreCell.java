/*
 * Fixed-height footer cell that switches between a load-more label and a progress indicator. Both
 * children are centred in one frame, and exactly one of them is visible at a time. The cell starts
 * in the label state.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Footer row of the data select list: a "load more" label, or a progress circle while a page loads.
 */
public class DataSelectMoreCell extends FrameLayout {
    private final TextView textView;
    private final ProgressBar progressBar;

    public DataSelectMoreCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(0xff757575);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText("点击加载更多");
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        // Given a fixed 32 by 32 size so that it stays a small circle inside the row.
        addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.CENTER));
        setValue(false);
    }

    /**
     * true shows only the progress circle and false shows only the label; the two are never
     * visible together.
     */
    public void setValue(boolean loading) {
        textView.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 54 dp whatever the parent asks, while the width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY));
    }
}
