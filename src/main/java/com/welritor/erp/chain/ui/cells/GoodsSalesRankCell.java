/*
 * A two-line list row for one product in a sales ranking: the product name on the first line and a
 * summary of total quantity, total amount and origin on the second. setValue fills both lines and
 * decides whether onDraw paints a 1px bottom divider. All instances share one static Paint with a
 * fixed grey colour.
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

public class GoodsSalesRankCell extends LinearLayout {

    /**
     * Made once by the first cell. Its colour never changes after that, so every cell draws the
     * same grey.
     */
    private static Paint paint;
    private boolean needDivider = false;
    private TextView textView;
    private TextView valueView;

    public GoodsSalesRankCell(Context context) {
        super(context);
        init(context);
    }

    public GoodsSalesRankCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsSalesRankCell(Context context, AttributeSet attrs, int defStyleAttr) {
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
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The margins are 16dp at the sides, 10dp above the name and 4dp between the lines. The
        // 10dp bottom margin on the value line makes the padding symmetric.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 10, 16, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff757575);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueView.setMaxLines(2);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn one pixel above the bottom edge so the line falls inside the view's bounds.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    /**
     * data must not be null, because its getters are called right away. A null field inside it is
     * formatted by String.format as the text "null".
     */
    public void setValue(GoodsSalesEntity data, boolean divider) {
        textView.setText(data.getGoodsName());
        valueView.setText(String.format("总数量：%s  总额：%s  产地：%s", data.getAmountNum(), data.getAmountMoney(), data.getGoodsArea()));

        needDivider = divider;
        // Draws only when a divider is wanted, so rows without a divider skip onDraw.
        setWillNotDraw(!divider);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }
}
