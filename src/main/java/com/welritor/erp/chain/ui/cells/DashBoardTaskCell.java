/*
 * Shows one dashboard task as a red rounded card in a row. The card has a title of up to three
 * lines on the left and, stacked on the right, a large single-line number above a smaller line
 * built from the target value. initView builds the view tree once in each constructor, and
 * setValue is the only way to fill it. setValue also switches the optional bottom divider that
 * onDraw paints.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class DashBoardTaskCell extends LinearLayout {
    /**
     * Light grey one-pixel stroke, used only by onDraw for the divider.
     */
    private Paint paint;
    private TextView titleView, numView, stateView;
    private boolean needDivider;

    public DashBoardTaskCell(Context context) {
        super(context);
        initView(context);
    }

    public DashBoardTaskCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DashBoardTaskCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        CardView cardView = new CardView(context);
        cardView.setRadius(AndroidUtilities.dp(4));
        cardView.setCardBackgroundColor(0xFFFF0000);
        addView(cardView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 16, 4, 16, 4));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xffffffff);
        // The card is a frame, so the title would overlap the right-hand column; the 80 on the
        // title's right side keeps room for the number and target.
        cardView.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 4, 4, 80, 4));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        cardView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 4, 4, 4));
        numView = new TextView(context);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        numView.setMaxLines(1);
        numView.setSingleLine(true);
        numView.setEllipsize(TextUtils.TruncateAt.END);
        numView.setTextColor(0xffffffff);
        numView.setGravity(Gravity.RIGHT);
        linearLayout.addView(numView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        stateView = new TextView(context);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        stateView.setMaxLines(1);
        stateView.setSingleLine(true);
        stateView.setEllipsize(TextUtils.TruncateAt.END);
        stateView.setTextColor(0xfff0f0f0);
        stateView.setGravity(Gravity.RIGHT);
        linearLayout.addView(stateView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 2, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel row, inset 16dp at both ends; a 720 px row at
            // density 2 draws it from x=32 to x=688.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    public void setValue(String title, String num, String target, boolean divider) {
        titleView.setText(title);
        numView.setText(num);
        // The target follows a fixed label, so a target of 50 shows as the label then 50; a null
        // target prints as the text null.
        stateView.setText(String.format("目标值:%s", target));
        needDivider = divider;
        // A LinearLayout skips onDraw while willNotDraw is set, so the flag is cleared only when a
        // divider is wanted; needDivider alone would draw nothing.
        setWillNotDraw(!divider);
    }
}
