/*
 * A one-line, centred, end-ellipsized text button whose height is fixed at 48dp whatever the
 * parent offers, while its width still follows the parent's spec.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

public class ActionBtnCell extends TextView {
    public ActionBtnCell(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBtnCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActionBtnCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setTextColor(0xFF212121);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        setLines(1);
        setMaxLines(1);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with EXACTLY 48dp, so layout_height and wrap_content have no
        // effect on the height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), View.MeasureSpec.EXACTLY));
    }

    /**
     * Both colour arguments are used as ARGB colour ints by setBackgroundColor and setTextColor.
     */
    public void setValue(int bgColorRes, int textColorRes, CharSequence text) {
        setBackgroundColor(bgColorRes);
        setTextColor(textColorRes);
        setText(text);
    }
}
