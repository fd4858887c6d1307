/*
 * Renders an empty row that takes the parent's width and a fixed height of
 * PrimeGoodsCell.defaultSize, 112dp, converted to pixels.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;

public class PrimeGoodsEmptyCell extends LinearLayout {

    public PrimeGoodsEmptyCell(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(PrimeGoodsCell.defaultSize), MeasureSpec.EXACTLY));
    }
}
