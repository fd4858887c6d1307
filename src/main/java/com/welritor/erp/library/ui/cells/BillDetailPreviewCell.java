/*
 * Shows a bill as a card, stacked top to bottom: a title, a subtitle, an optional block of detail
 * pairs, a thin divider and a right-aligned single-line extra text. initView builds the views
 * once, and setData fills all of them for each bill. setData turns the detail map into styled text
 * through BubbleSpanHelper and hides that block when there is nothing to show.
 * BillDetailPreviewTipCell embeds this cell and recolours its title through setTextColor.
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

/**
 * Bill详细预览的单元格
 *
 */
public class BillDetailPreviewCell extends LinearLayout {
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;

    /**
     * Sits alone inside its own vertical container rather than directly in the card.
     */
    private TextView extraView;

    public BillDetailPreviewCell(Context context) {
        super(context);
        initView(context);
    }

    public BillDetailPreviewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BillDetailPreviewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.layout_bill_card);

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
        detailView = new TextView(context);
        detailView.setTextColor(0x60000000);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(detailView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper
                .WRAP_CONTENT, 8, 4, 8, 4));

        // 分割线
        View divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        // A height of 1 makes a thin rule, and its side offsets of 8 match those of the text views
        // so it lines up with them.
        addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 8, 0, 8, 0));

        // 额外部分
        LinearLayout extra = new LinearLayout(context);
        extra.setOrientation(VERTICAL);
        addView(extra, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .WRAP_CONTENT));
        {
            // 额外部分的信息项
            extraView = new TextView(context);
            extraView.setTextColor(0x60000000);
            extraView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            extraView.setLines(1);
            extraView.setMaxLines(1);
            extraView.setSingleLine(true);
            extraView.setEllipsize(TextUtils.TruncateAt.END);
            // Right alignment plus end ellipsis keep a long extra text on one line, cut off at its
            // end.
            extraView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            extra.addView(extraView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper
                    .WRAP_CONTENT, 8, 4, 8, 4));
        }
    }

    /**
     * Every call resets all four areas, so a reused cell never keeps text from a previous bill. A
     * null title, subtitle or extra leaves that view empty.
     */
    public void setData(CharSequence title, CharSequence subTitle, LinkedHashMap<String, Pair<CharSequence,
            CharSequence>> detailMap, CharSequence extra, boolean showAll) {
        titleView.setText(title);

        subtitleView.setText(subTitle);

        // A null or empty map clears the block and hides it with GONE so it takes no space. For
        // example, a bill with no detail entries collapses the card to title, subtitle, divider
        // and extra.
        if (detailMap != null && detailMap.size() > 0) {
            // showAll goes straight to the helper; this cell applies no limit of its own.
            SpannableStringBuilder summaryText = BubbleSpanHelper.buildPairBubbles(detailMap, showAll);
            detailView.setText(summaryText);
            detailView.setVisibility(VISIBLE);
        } else {
            detailView.setText("");
            detailView.setVisibility(GONE);
        }

        extraView.setText(extra);
    }

    /**
     * Only the title changes; subtitle, detail and extra keep their fixed colours.
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
}
