/*
 * Displays one purchase record as three stacked lines: the goods name with its spec, then
 * quantity, unit, unit price and amount, then the date and store. setValue formats these from a
 * CustomerRecordEntity and sets whether onDraw draws a full-width bottom divider. The divider
 * Paint is static and shared by all instances, and the first initView creates it.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;

public class CustomerBuyHistoryCell extends LinearLayout {
    private TextView captionView;
    private TextView decsView;
    private TextView timeView;
    private boolean needDivider;
    /**
     * Static and lazily created, so all instances draw the same light-grey 1px divider.
     */
    private static Paint paint;

    public CustomerBuyHistoryCell(Context context) {
        super(context);
        initView(context);
    }

    public CustomerBuyHistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomerBuyHistoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xfff0f0f0);
        }
        setOrientation(LinearLayout.VERTICAL);
        captionView = new TextView(context);
        captionView.setTextColor(0xff212121);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        captionView.setMaxLines(2);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.LEFT);
        // Each line has 16dp side margins and 4dp above it, spacing the three lines evenly.
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 0));

        decsView = new TextView(context);
        decsView.setTextColor(0xff757575);
        decsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        decsView.setMaxLines(2);
        decsView.setEllipsize(TextUtils.TruncateAt.END);
        decsView.setGravity(Gravity.LEFT);
        addView(decsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 0));

        timeView = new TextView(context);
        timeView.setTextColor(0xff757575);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeView.setMaxLines(3);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setGravity(Gravity.LEFT);
        // Only the last line adds a 4dp bottom margin, closing the block.
        addView(timeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 4));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Spans the full width with no inset, on the last pixel row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    public void setValue(CustomerRecordEntity entity, boolean needDivider) {
        // %s prints any null field as the text "null", so missing data appears literally rather
        // than failing.
        String captionText = String.format("%s #规格:%s", entity.getGoodsName(), entity.gg);
        captionView.setText(captionText);
        // The order is quantity, unit, unit price and total amount, with prices and amounts
        // labelled in yuan.
        String decsText = String.format("数量:%s %s 单价:%s元 金额:%s元", entity.getNumber(), entity.pdw, entity.getGoodsPrice(), entity.getGoodsAmount());
        decsView.setText(decsText);
        String timeText = String.format("日期:%s 购买门店:%s", entity.getBillData(), entity.getStoreName());
        timeView.setText(timeText);
        this.needDivider = needDivider;
        // LinearLayout skips onDraw when no divider is wanted.
        setWillNotDraw(!needDivider);
    }
}
