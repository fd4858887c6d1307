/*
 * Shows one goods sales-rank entry: the goods name, then a summary line with total quantity, total
 * amount and origin. setValue fills both lines from a GoodsSalesEntity and sets whether onDraw
 * draws a full-width bottom divider. That divider uses a static Paint that all instances share and
 * the first init creates.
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
import com.welritor.erp.chain.db.entity.GoodsSalesEntity;

public class CustomerSalesRankCell extends LinearLayout {
    private TextView textView;
    private TextView valueView;
    /**
     * Stays false, with drawing off, until setValue sets it.
     */
    private boolean needDivider = false;
    private static Paint paint;

    public CustomerSalesRankCell(Context context) {
        super(context);
        init(context);
    }

    public CustomerSalesRankCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomerSalesRankCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 10dp top margin here and the 10dp bottom margin on the second line frame the pair.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 10, 16, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff757575);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setMaxLines(2);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Second line, grey by default; setValueTextColor can change it.
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Full width, no insets, on the last pixel row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    public void setValue(GoodsSalesEntity entity, boolean needDivider) {
        textView.setText(entity.getGoodsName());
        // Labels use full-width colons, and %s renders a null field as "null".
        String valueString = String.format("总数量：%s  总额：%s  产地：%s", entity.getAmountNum(), entity.getAmountMoney(), entity.getGoodsArea());
        valueView.setText(valueString);
        this.needDivider = needDivider;
        // onDraw runs only while a divider is wanted.
        setWillNotDraw(!needDivider);
    }

    /**
     * Changes only the summary line; the name keeps its dark colour.
     */
    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
