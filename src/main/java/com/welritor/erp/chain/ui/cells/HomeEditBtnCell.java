/*
 * Centred, single-line TextView button whose height is forced to dp(40) and whose colours and text
 * are set together through setValue.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

public class HomeEditBtnCell extends TextView {
    public HomeEditBtnCell(Context context) {
        super(context);
        init(context);
    }

    public HomeEditBtnCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeEditBtnCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Defaults applied by all three constructors; the dark text colour set here holds only until
     * setValue supplies its own.
     */
    private void init(Context context) {
        setTextColor(0xff212121);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setLines(1);
        setMaxLines(1);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    /**
     * Background and text colour are colour ints, not resource ids, for example 0xffffffff and
     * 0xff212121, and both are applied on every call, so a recycled button never keeps an earlier
     * item's colours.
     */
    public void setValue(int bgColor, int textColor, CharSequence text) {
        setBackgroundColor(bgColor);
        setTextColor(textColor);
        setText(text);
    }
}
