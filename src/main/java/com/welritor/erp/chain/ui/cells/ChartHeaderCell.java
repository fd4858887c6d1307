/*
 * Shows a chart title on the left and an optional coloured value badge on the right, in a row
 * always 56dp tall. onMeasure sizes both children itself: the badge first, capped at half the free
 * width, then the title with whatever width the badge leaves. setTextAndValue updates both views
 * and requests layout so that split is recomputed for the new text.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 图表标题栏目
 */

public class ChartHeaderCell extends FrameLayout {
    private TextView textView;
    private TextView valueTextView;

    public ChartHeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(textView);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 17, 0, 17, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xffffffff);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        valueTextView.setLines(1);
        valueTextView.setMaxLines(1);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        AndroidUtilities.setMaterialTypeface(valueTextView);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 17, 0, 17, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, and super.onMeasure is not called, so the children are
        // measured only by the calls below and FrameLayout lays them out with these sizes.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(56));
        // dp(34) removes the 17dp left and right margins the children use; at 360dp width with no
        // padding this leaves 326dp, and the badge is capped at 163dp.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(34);
        int maxWidth = availableWidth / 2;

        if (valueTextView.getVisibility() == VISIBLE) {
            // The badge is exactly 40dp tall and at most half the free width, ellipsizing beyond
            // that.
            valueTextView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
            // A 100dp badge leaves the title 326-100-8=218dp; a badge that is not VISIBLE is
            // skipped, and the title keeps the full 326dp.
            availableWidth -= valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8);
        }
        // The title is forced to exactly that width and the full 56dp height, where its vertical
        // gravity centres the text.
        textView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setTextAndValue(CharSequence text, CharSequence value, int color) {
        textView.setText(text);
        // The background colour is applied even when there is no value text.
        valueTextView.setBackgroundColor(color);
        if (value != null) {
            valueTextView.setText(value);
            valueTextView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, but onMeasure checks visibility, so the hidden badge
            // takes no width from the title.
            valueTextView.setVisibility(INVISIBLE);
        }
        // The badge text affects the title's width, so a new measure pass is needed.
        requestLayout();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setValueTextSize(int size) {
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
