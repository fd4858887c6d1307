/*
 * A 64dp horizontal strip of equal-weight tiles: points and discount tiles plus a clickable
 * birthday-reminder GridCell. setValue fills the tiles and decides whether the birthday tile is
 * shown. onDraw always draws a bottom line and then vertical separators for three or two columns
 * to match. Drawing is turned on only inside setValue, so no lines appear before the first call.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class VipMemberValueDetailCell extends LinearLayout {

    private Paint paint;

    private ValuePrimaryCell pointCell;
    private ValuePrimaryCell balanceCell;
    private GridCell birthdayAlarmCell;

    private boolean visibilty;

    public VipMemberValueDetailCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(LinearLayout.HORIZONTAL);

        pointCell = new ValuePrimaryCell(context);
        // Each tile has weight 1. When the birthday tile is GONE, the remaining two split the
        // width in half, which is where onDraw puts the single separator.
        addView(pointCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        balanceCell = new ValuePrimaryCell(context);
        addView(balanceCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        birthdayAlarmCell = new GridCell(context);
        birthdayAlarmCell.setClickable(true);
        birthdayAlarmCell.setColorFilter(true, Color.RED);
        addView(birthdayAlarmCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        if (visibilty) {
            // Separators at one and two thirds of the width, inset 8dp at top and bottom. For
            // example, a width of 900px gives x = 300 and x = 600, using integer division.
            canvas.drawLine(getWidth() / 3, AndroidUtilities.dp(8), getWidth() / 3, getHeight() - AndroidUtilities.dp(8), paint);
            canvas.drawLine(getWidth() * 2 / 3, AndroidUtilities.dp(8), getWidth() * 2 / 3, getHeight() - AndroidUtilities.dp(8), paint);
        } else {
            // With two columns, there is one separator at half the width, e.g. x = 450 for 900px.
            canvas.drawLine(getWidth() / 2, AndroidUtilities.dp(8), getWidth() / 2, getHeight() - AndroidUtilities.dp(8), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The strip is exactly 64dp, the same height as each ValuePrimaryCell tile.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setValue(String pointText, String balanceText, int birthdayCount, boolean visibilty) {
        // Stored first because onDraw picks the separator layout from it.
        this.visibilty = visibilty;
        pointCell.setValue("积分", pointText);
        balanceCell.setValue("折扣", balanceText);
        birthdayAlarmCell.setVisibility(visibilty ? VISIBLE : GONE);
        birthdayAlarmCell.setValue(birthdayCount, "生日提醒");
        // A LinearLayout skips onDraw by default, so the lines are drawn only once setValue has
        // run.
        setWillNotDraw(false);
    }
}
