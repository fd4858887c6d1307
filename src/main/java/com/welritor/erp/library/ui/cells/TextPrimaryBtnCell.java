/*
 * A button cell that, once the parent's constructor has run, switches to white button text and the
 * btn_primary background drawable.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.util.AttributeSet;

import com.welritor.erp.library.R;

public class TextPrimaryBtnCell extends TextBtnCell {

    public TextPrimaryBtnCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so these values replace whatever the parent set.
        initView(context);
    }

    public TextPrimaryBtnCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setBtnTextColor(0xffffffff);
        setBtnBackground(R.drawable.btn_primary);
    }
}
