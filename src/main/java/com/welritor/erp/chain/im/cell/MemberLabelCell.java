/*
 * Two-line label row: multi-line main text, a single grey value line pinned near the bottom, and a
 * left icon slot. setTextAndValue fills both texts and hides the icon, and the height grows with
 * the content.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class MemberLabelCell extends FrameLayout {

    private TextView textView;
    private TextView valueTextView;
    private ImageView imageView;

    public MemberLabelCell(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(false);
        textView.setGravity(Gravity.LEFT);
        // The 40dp bottom margin keeps wrapped main text clear of the value line, which is pinned
        // 10dp above the bottom.
        addView(textView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 71, 10, 71, 40));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff8a8a8a);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setGravity(Gravity.LEFT);
        addView(valueTextView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 71, 35, 71, 10));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 10, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with UNSPECIFIED ignores the parent's height limit, so the row takes the
        // height its children need, such as when the main text wraps onto several lines.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setTextAndValue(CharSequence text, String value) {
        textView.setText(text);
        valueTextView.setText(value);
        // INVISIBLE keeps the icon's slot, so the 71dp text indent does not change.
        imageView.setVisibility(View.INVISIBLE);
    }
}
