/*
 * Abstract FrameLayout base for news rows that passes every constructor straight to FrameLayout
 * and requires subclasses to implement the four-argument setValue.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class NewsBaseCell extends FrameLayout {

    public NewsBaseCell(Context context) {
        super(context);
    }

    public NewsBaseCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsBaseCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each subclass decides how isTop is shown.
     */
    public abstract void setValue(String imagePath, String title, CharSequence content, boolean isTop);
}
