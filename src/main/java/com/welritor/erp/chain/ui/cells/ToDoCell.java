package com.welritor.erp.chain.ui.cells;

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
import com.welritor.erp.chain.db.entity.TodoEventEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToDoCell extends LinearLayout {

    private TextView nameTextView;
    private TextView timeTextView;
    private TextView detailTextView;

    /**
     * Formats in the device's default time zone, so begin and end show in local time.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean needDivider;
    private static Paint paint;
    /**
     * In onDraw, -1 means no tag bar. The default equals the divider color until setTextAndValue
     * replaces it.
     */
    private int eventTagColor = 0xffd9d9d9;

    public ToDoCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(LinearLayout.VERTICAL);

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        timeTextView = new TextView(context);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL);

        addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                16, 4, 16, 0));
        addView(timeTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                16, 4, 16, 4));

        detailTextView = new TextView(context);
        detailTextView.setTextColor(0xff999999);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailTextView.setLines(1);
        detailTextView.setMaxLines(1);
        detailTextView.setSingleLine(true);
        detailTextView.setEllipsize(TextUtils.TruncateAt.END);
        detailTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(detailTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                16, 0, 16, 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // 分割线绘制
            paint.setColor(0xffd9d9d9);
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);

            // 待办事项标签色绘制
            if (eventTagColor != -1) {
                // The bar spans x = dp(2) to dp(8) and is inset dp(6) from top and bottom; the
                // Paint's default fill style fills it. It is drawn only inside the divider branch,
                // so a row without a divider shows no tag bar either.
                paint.setColor(eventTagColor);
                canvas.drawRect(AndroidUtilities.dp(2), AndroidUtilities.dp(6), AndroidUtilities.dp(8), getHeight() -
                        AndroidUtilities.dp(6), paint);
            }
        }
    }

    public void setTextAndValue(TodoEventEntity entity, boolean divider) {
        nameTextView.setText(entity.event);
        Date beginDate = new Date(entity.getEventBeginDate());
        Date endDate = new Date(entity.getEventEndDate());
        // Both ends use the full date-and-time pattern, even when they fall on the same day,
        // joined by a fixed separator.
        timeTextView.setText(format.format(beginDate) + " 至 " + format.format(endDate));
        detailTextView.setText(entity.eventAction);
        // Stored now and used at the next draw.
        eventTagColor = entity.getEventTagColor();
        needDivider = divider;
        // A LinearLayout skips onDraw by default. Drawing is enabled only with a divider, and that
        // flag also decides whether the tag bar appears.
        setWillNotDraw(!divider);
    }
}
