/*
 * Lays out a bill card: a name and value share one line, then come a divider, a title, a summary
 * and an optional block of detail pairs. setData is the only way in and rewrites every view on
 * each call, so a reused cell keeps nothing from the previous bill. BubbleSpanHelper builds the
 * detail block from the map with showAll fixed to false. The block is hidden when the map is null
 * or empty.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;

import java.util.LinkedHashMap;

public class BillPreviewCell extends LinearLayout {
    private TextView nameView, valueView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;

    public BillPreviewCell(Context context) {
        super(context);
        initView(context);
    }

    public BillPreviewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BillPreviewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.layout_bill_card);

        LinearLayout topToolbar = new LinearLayout(context);
        topToolbar.setOrientation(HORIZONTAL);
        addView(topToolbar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0,
                0));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 2 here and weight 1 on the value splits the row's spare width 2:1.
        // For example, 300 px left after margins gives the name 200 px and the value 100 px.
        topToolbar.addView(nameView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 2.0f,
                8, 0, 8, 4));

        valueView = new TextView(context);
        valueView.setTextColor(0x80000000);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The value is right-aligned and ellipsized at its end, so a long value is cut off instead
        // of taking width from the name.
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        topToolbar.addView(valueView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f,
                8, 0, 8, 4));

        // 分割线
        View divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 8, 0, 8, 0));

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper
                .WRAP_CONTENT, 8, 8, 8, 4));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0x80000000);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper
                .WRAP_CONTENT, 8, 4, 8, 4));

        // 明细项
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        // The detail text sits inside its own vertical container instead of directly in the card.
        addView(items, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .WRAP_CONTENT));
        {
            detailView = new TextView(context);
            detailView.setTextColor(0x60000000);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            items.addView(detailView, LayoutHelper.createLinear(LayoutHelper
                    .MATCH_PARENT, LayoutHelper
                    .WRAP_CONTENT, 8, 4, 8, 4));
        }
    }

    /**
     * name and value go to the top row, while header and summary go to the larger title line and
     * the subtitle line. Any null text leaves its view empty.
     */
    public void setData(CharSequence name, CharSequence value, CharSequence header, CharSequence summary,
                        LinkedHashMap<String, Pair<CharSequence, CharSequence>> map) {
        nameView.setText(name);

        valueView.setText(value);

        titleView.setText(header);

        subtitleView.setText(summary);

        // A null map or one with no entries collapses the block with GONE, so no gap is left under
        // the summary. A map with three pairs makes the block visible again.
        if (map != null && map.size() > 0) {
            // Always false here, whereas BillDetailPreviewCell lets its caller choose.
            SpannableStringBuilder summaryText = BubbleSpanHelper.buildPairBubbles(map, false);
            detailView.setText(summaryText);
            detailView.setVisibility(VISIBLE);
        } else {
            detailView.setText("");
            detailView.setVisibility(GONE);
        }
    }
}
