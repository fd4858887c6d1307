/*
 * Single-line section header: a horizontal LinearLayout holding one TextView whose text comes from
 * setValue, with the row height fixed in onMeasure whatever the parent asks.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.auth.ThemeColors;

public class HeaderCell extends LinearLayout {
    private TextView textView;

    public HeaderCell(Context context) {
        super(context);
        initView(context);
    }

    public HeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called by every constructor, so each inflation path gets the same child; the text view is
     * ellipsized at the end and vertically centred, with 16 passed as its first margin argument to
     * LayoutHelper.
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        textView = new TextView(context);
        textView.setTextColor(ThemeColors.backgroundColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                16, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, but the height spec is replaced with an EXACTLY
        // spec of dp(40), so the header keeps one height even inside wrap_content parents.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    public void setValue(String value) {
        textView.setText(value);
    }
}
