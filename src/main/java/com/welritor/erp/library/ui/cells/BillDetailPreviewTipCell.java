/*
 * Wraps a BillDetailPreviewCell in a card, with a top bar that holds a hint title and a button to
 * turn these tips off. The fields are public and this class has no setter, so callers fill
 * titleView and previewCell directly after construction. A click on the button only stores the
 * disabled setting through BillPreviewTipSettings and changes nothing in the current layout.
 * Whatever lists these cells must react to that setting itself.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.bill.BillPreviewTipSettings;

import rx.functions.Action1;

/**
 * Bill 详细预览单元格, 附加提示和关闭作用
 *
 */
public class BillDetailPreviewTipCell extends LinearLayout {
    //标题
    public TextView titleView;
    /**
     * Built once in initView and placed under the divider as the body of this card.
     */
    public BillDetailPreviewCell previewCell;

    public BillDetailPreviewTipCell(Context context) {
        super(context);
        initView(context);
    }

    public BillDetailPreviewTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BillDetailPreviewTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.layout_bill_card);

        LinearLayout topToolbar = new LinearLayout(context);
        topToolbar.setOrientation(HORIZONTAL);
        addView(topToolbar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(0x80000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the title take the space the close button leaves, and it
        // ellipsizes at its end when that space runs short.
        topToolbar.addView(titleView, LayoutHelper.createLinear(
                0,
                LayoutHelper.WRAP_CONTENT,
                1.0f,
                8,
                4,
                8,
                4));

        //关闭“预览提示”按钮
        TextView btnClosePreviewTip = new TextView(context);
        btnClosePreviewTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnClosePreviewTip.setLines(1);
        btnClosePreviewTip.setMaxLines(1);
        btnClosePreviewTip.setSingleLine(true);
        btnClosePreviewTip.setEllipsize(TextUtils.TruncateAt.END);
        btnClosePreviewTip.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        btnClosePreviewTip.setTextColor(ThemeColors.textPrimaryColor);
        btnClosePreviewTip.setText("关闭卡片提示");
        btnClosePreviewTip.setBackgroundResource(R.drawable.list_selector);
        btnClosePreviewTip.setClickable(true);
        topToolbar.addView(btnClosePreviewTip, LayoutHelper.createLinear(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                8,
                4,
                8,
                4));
        // The anonymous Action1 captures this cell, because it calls getContext() on it.
        RxViewAction.clickNoDouble(btnClosePreviewTip).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Passing false only writes the setting; no view here is hidden or removed in
                // response.
                BillPreviewTipSettings.setPreviewTipEnabled(getContext(), false);
            }
        });

        // 分割线
        View divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 8, 0, 8, 0));

        previewCell = new BillDetailPreviewCell(context);
        // Half-transparent black, the same colour as this cell's own title, so the inner title
        // matches the hint line rather than looking like a normal card title.
        previewCell.setTextColor(0x80000000);
        // Clears the card drawable the inner cell set on itself, so only the outer card background
        // shows and the cards are not drawn one inside the other.
        previewCell.setBackgroundColor(Color.TRANSPARENT);
        addView(previewCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }
}
