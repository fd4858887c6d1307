/*
 * A placeholder row that shows either a centered spinner or a centered grey empty-result text in
 * the same spot. Both children start visible on top of each other, so setLoading picks which one
 * is seen.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class LoadingEmptyCell extends FrameLayout {
    private ProgressBar progressBar;
    private TextView emptyText;

    public LoadingEmptyCell(Context context) {
        super(context);

        progressBar = new ProgressBar(context);
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        emptyText = new TextView(context);
        emptyText.setTextColor(0xff999999);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyText.setText("无结果");
        addView(emptyText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 2.5 times 56dp, which is 140dp, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (AndroidUtilities.dp(56) * 2.5f), MeasureSpec.EXACTLY));
    }

    /**
     * true shows the spinner and hides the text, and false does the reverse; INVISIBLE keeps each
     * child's space, so switching does not change the layout.
     */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
        emptyText.setVisibility(loading ? INVISIBLE : VISIBLE);
    }
}
