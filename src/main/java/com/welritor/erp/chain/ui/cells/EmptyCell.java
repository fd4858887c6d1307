/*
 * A blank 16dp-tall grey strip used as spacing between list sections; its width follows the
 * parent.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class EmptyCell extends View {

    public EmptyCell(Context context) {
        super(context);
        initView(context);
    }

    public EmptyCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly 16dp whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY));
    }
}
