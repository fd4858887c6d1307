/*
 * A horizontal row showing an icon followed by text, at least 32dp tall. The owner sets the line
 * count, text colour, size, icon and text through separate setters, since initView sets none of
 * them. Each setter passes its value straight to the inner ImageView or TextView.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class OrderImageTextCell extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public OrderImageTextCell(Context context) {
        super(context);
        initView(context);
    }

    public OrderImageTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderImageTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setMinimumHeight(AndroidUtilities.dp(32));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        textView = new TextView(context);
        // The end ellipsis only appears once a line limit is set through setCellLines or
        // setTextMaxLines.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The 8dp left margin separates the text from the icon, whose width is its drawable's
        // width.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
    }

    public void setCellLines(int i) {
        // setLines fixes the height at exactly i lines, while setTextMaxLines only caps it.
        // Calling setTextMaxLines afterwards replaces the upper bound set here.
        textView.setLines(i);
    }

    public void setCellTextColor(int i) {
        textView.setTextColor(i);
    }

    public void setCellTextSize(int i) {
        // The size is in scaled pixels, so it follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
    }

    public void setImageViewResource(int i) {
        imageView.setImageResource(i);
        // Every icon gets the same fixed tint from this colour filter, whatever the drawable's own
        // colours are.
        imageView.setColorFilter(0xFF969696);
    }

    public void setTextMaxLines(int i) {
        textView.setMaxLines(i);
    }

    public void setTextViewValue(CharSequence str) {
        textView.setText(str);
    }
}
