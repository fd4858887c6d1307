/*
 * Fills the full given width with a flat light-grey band of fixed height, used as a spacer between
 * sections. All three constructors apply the same background.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

/**
 * 带分割阴影的分割线
 */
public class ShadowDividingCell extends View {

    public ShadowDividingCell(Context context) {
        super(context);
        initView(context);
    }

    public ShadowDividingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShadowDividingCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and replaced by an exact 12dp, while the width still
        // follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }
}
