/*
 * Shows one reminder as a vertical list row: recipient on top, the message text below in lighter
 * 14dp type, and the creation date last, with a grey divider at the bottom. The constructor builds
 * the three text views, and setData fills them from a DrugRemindEntity and enables drawing so
 * onDraw paints the divider.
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
import com.welritor.erp.chain.db.entity.DrugRemindEntity;

public class UseGrugRemindListCell extends LinearLayout {

    private TextView goodsNameView;
    private TextView goodsInfoView;
    private TextView orderNoTextView;

    /**
     * Divider paint: light grey with a 1-pixel stroke, created in the constructor.
     */
    private Paint paint;

    public UseGrugRemindListCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.list_selector);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        goodsNameView = new TextView(context);
        goodsNameView.setTextColor(0xff212121);
        goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        goodsNameView.setMaxLines(2);
        goodsNameView.setEllipsize(TextUtils.TruncateAt.END);
        goodsNameView.setGravity(Gravity.LEFT);
        addView(goodsNameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        goodsInfoView = new TextView(context);
        // The message line is 50% black at 14dp, lighter than the 16dp recipient line, and wraps
        // to at most two lines.
        goodsInfoView.setTextColor(0x80000000);
        goodsInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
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
        // The date line sits 4dp below the message and is kept to one ellipsized line.
        addView(orderNoTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line runs on the last pixel row (height - 1), inset 16dp on each side to match the
        // horizontal padding.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
    }

    public void setData(DrugRemindEntity entity) {
        // The recipient line is the optional name plus a space, then the user value; e.g. name "N"
        // and user "u1" give "N u1", while a null or empty name gives just "u1", because
        // TextUtils.isEmpty treats null as empty.
        StringBuilder toUser = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getToName())) {
            toUser.append(entity.getToName()).append(" ");
        }
        toUser.append(entity.getToUser());

        goodsNameView.setText(toUser);
        goodsInfoView.setText(entity.getText());
        // The creation date is shown as the entity returns it, without formatting.
        orderNoTextView.setText(entity.getCreateDate());
        // Clears the will-not-draw flag so that onDraw runs and the divider is painted.
        setWillNotDraw(false);
    }

}
