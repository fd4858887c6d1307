/*
 * A vertical pair of centred one-line labels, a caption above a value, each 28dp tall with a 2dp
 * gap between them, set together through setValue.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class POSCaptionValueCell extends LinearLayout {
    private TextView captionView;
    private TextView valueView;

    public POSCaptionValueCell(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        captionView = new TextView(context);
        captionView.setBackgroundResource(R.drawable.pos_cart_item_caption);
        captionView.setTextColor(0xFFFF9800);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER);
        captionView.setSingleLine(true);
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 28));

        valueView = new TextView(context);
        valueView.setBackgroundResource(R.drawable.pos_cart_item_value);
        valueView.setTextColor(0xFFFFFFFF);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER);
        valueView.setSingleLine(true);
        // A 2dp top margin separates the value from the caption. Both rows are full width and a
        // fixed 28dp high, so long text ends in an ellipsis rather than wrapping.
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 28, 0, 2, 0, 0));
    }

    /**
     * Either argument may be a styled CharSequence; spans such as the bold-italic ones set by
     * POSCartGoodsCell are kept.
     */
    public void setValue(CharSequence caption, CharSequence value) {
        captionView.setText(caption);
        valueView.setText(value);
    }
}
