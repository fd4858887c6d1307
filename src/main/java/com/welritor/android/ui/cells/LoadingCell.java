/*
 * Row holding only a default ProgressBar, 32 by 32 and centred, inside a fixed-height frame. It
 * has no state or setters.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 54dp row with a spinning progress circle.
 */
public class LoadingCell extends FrameLayout {

    public LoadingCell(Context context) {
        super(context);
        addView(new ProgressBar(context), LayoutHelper.createFrame(32, 32, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to dp(54) whatever the parent asks, while the width follows the
        // parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY));
    }
}
