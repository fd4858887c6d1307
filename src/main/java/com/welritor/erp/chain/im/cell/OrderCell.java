/*
 * Shows one order as a vertical list row: goods name, a quantity-and-total line, and the order
 * number, with a thin grey divider along the bottom edge. The constructor builds the three text
 * views once, and setData fills them from an OrderEntity and turns on drawing so onDraw paints the
 * divider.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.OrderEntity;

public class OrderCell extends LinearLayout {

    private TextView goodsNameView;
    private TextView goodsInfoView;
    private TextView orderNoTextView;

    /**
     * Divider paint: light grey with a 1-pixel stroke, created in the constructor and used only by
     * onDraw.
     */
    private Paint paint;

    public OrderCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.list_selector);
        // Padding is 16dp at the sides and 8dp at top and bottom, converted to pixels for the
        // current screen density.
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        goodsNameView = new TextView(context);
        goodsNameView.setTextColor(0xff212121);
        goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Goods name wraps to at most two lines, and longer names end in an ellipsis.
        goodsNameView.setMaxLines(2);
        goodsNameView.setEllipsize(TextUtils.TruncateAt.END);
        goodsNameView.setGravity(Gravity.LEFT);
        addView(goodsNameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        goodsInfoView = new TextView(context);
        goodsInfoView.setTextColor(0xff212121);
        goodsInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        goodsInfoView.setMaxLines(2);
        goodsInfoView.setEllipsize(TextUtils.TruncateAt.END);
        goodsInfoView.setGravity(Gravity.LEFT);
        addView(goodsInfoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        orderNoTextView = new TextView(context);
        orderNoTextView.setTextColor(0x8a000000);
        orderNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        orderNoTextView.setLines(1);
        orderNoTextView.setMaxLines(1);
        orderNoTextView.setSingleLine(true);
        orderNoTextView.setEllipsize(TextUtils.TruncateAt.END);
        orderNoTextView.setGravity(Gravity.LEFT);
        // The order number sits 4dp below the info line and is forced onto one line, cut with a
        // trailing ellipsis.
        addView(orderNoTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line runs at y = height - 1 so it lies on the view's last pixel row, inset 16dp on
        // both sides; e.g. at density 2.0 and a width of 720px it runs from x 32 to x 688.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
    }

    public void setData(OrderEntity orderEntity) {
        goodsNameView.setText(orderEntity.getGoodsname());
        // Builds the info line as "数量：" + count + "盒 共：" + amount + "元"; e.g. a count of 3 and an
        // amount of 45.5 give "数量：3盒 共：45.5元", with each value rendered as StringBuilder.append
        // turns it into text.
        StringBuilder s = new StringBuilder();
        s.append("数量：");
        s.append(orderEntity.getBUYCOUNT());
        s.append("盒 ");
        s.append("共：");
        s.append(orderEntity.getAmount());
        s.append("元");
        goodsInfoView.setText(s);

        StringBuilder orderNoBuilder = new StringBuilder();
        orderNoBuilder.append("订单号：");
        orderNoBuilder.append(orderEntity.getOrderguid());
        orderNoTextView.setText(orderNoBuilder);
        // Clears the will-not-draw flag so that onDraw is called and the divider gets painted.
        setWillNotDraw(false);
    }

}
