/*
 * An empty view that measures exactly 8dp tall, ignoring the parent's height spec, while its width
 * follows the parent.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class POSDividerCell extends View {
    public POSDividerCell(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(8);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
