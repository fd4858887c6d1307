/*
 * A list row for a stored bill. It shows a title of up to two lines with the customer number and,
 * when present, the member name, then a grey time line, and a 48dp overflow icon at the right
 * edge. setTextAndValue reads these fields from a PrintBillEntity. It also sets the divider flag
 * that onDraw uses to draw a one-pixel bottom line.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.PrintBillEntity;

public class PosDataSelectCell extends FrameLayout {

    /**
     * Shared by every instance and created on the first construction.
     */
    private static Paint separatorPaint;

    private TextView titleView;
    private TextView timeView;
    private ImageView moreButton;

    private boolean showDivider;

    public PosDataSelectCell(Context context) {
        super(context);
        initViews(context);
    }

    public PosDataSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosDataSelectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (separatorPaint == null) {
            separatorPaint = new Paint();
            separatorPaint.setColor(0xFFD9D9D9);
            separatorPaint.setStrokeWidth(1);
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The 56dp right margin leaves room for the 48dp icon plus an 8dp gap.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP, 16, 8, 56, 4));

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                0, 0, 0, 4));

        timeView = new TextView(context);
        timeView.setTextColor(0xff8a8a8a);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeView.setGravity(Gravity.LEFT);
        timeView.setMaxLines(0);
        timeView.setSingleLine(false);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(timeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        moreButton = new ImageView(context);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setImageResource(R.drawable.ic_more_vert_grey600_24dp);
        // The icon is a direct child of the FrameLayout, centred vertically over the text block's
        // right margin.
        addView(moreButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line is drawn on the last pixel row inside the cell; unlike PosAmountCell, no
            // extra height is measured for it.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1,
                    separatorPaint);
        }
    }


    public void setTextAndValue(PrintBillEntity entity, boolean divider) {
        String customerNO = entity.getCustomerNO();
        String customerName = entity.getMemberName();
        // A null or empty member name drops the name part. Example: number 12 with name A fills
        // both placeholders, while number 12 with an empty name gives only the number part. A null
        // number is printed as the text null by String.format.
        if (!TextUtils.isEmpty(customerName)) {
            titleView.setText(String.format("客户序号:%s  姓名:%s", customerNO, customerName));
        } else {
            titleView.setText(String.format("客户序号:%s", customerNO));
        }

        String billNO = entity.getBillNo();
        String time = entity.getBillTime();
        // Only the time is shown; a null time is printed as null.
        timeView.setText(String.format("订单时间:%s", time));

        showDivider = divider;
        // onDraw is skipped entirely when no divider is wanted.
        setWillNotDraw(!divider);
    }
}
