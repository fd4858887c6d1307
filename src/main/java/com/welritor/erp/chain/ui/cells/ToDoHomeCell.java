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
import java.util.Calendar;
import java.util.Date;

public class ToDoHomeCell extends LinearLayout {

    private TextView timeTextView;
    private TextView dateTextView;
    private TextView detailTextView;
    private TextView eventTypeView;

    /**
     * Both formats use the device's default time zone, the same zone IsToday compares in.
     */
    private final SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
    private boolean needDivider;
    /**
     * Static and shared by all instances; onDraw sets its color before drawing.
     */
    private static Paint paint;
    private int eventTagColor = 0xffd9d9d9;

    public ToDoHomeCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout linearLayoutAlarm = new LinearLayout(context);
        linearLayoutAlarm.setOrientation(LinearLayout.VERTICAL);
        // The 72 dp width plus the 16 dp left margin ends the column at 88 dp, where onDraw puts
        // the vertical rule. The 8 dp right margin keeps the rule off the next column.
        addView(linearLayoutAlarm, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT,
                16, 4, 8, 4));

        timeTextView = new TextView(context);
        timeTextView.setTextColor(0x80000000);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextView.setLines(1);
        timeTextView.setMaxLines(1);
        timeTextView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayoutAlarm.addView(timeTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT));

        dateTextView = new TextView(context);
        dateTextView.setTextColor(0x80000000);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dateTextView.setLines(1);
        dateTextView.setMaxLines(1);
        dateTextView.setSingleLine(true);
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayoutAlarm.addView(dateTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes this column take all the width left after the time column.
        addView(linearLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f,
                8, 4, 16, 4));

        detailTextView = new TextView(context);
        detailTextView.setTextColor(0xff212121);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailTextView.setLines(1);
        detailTextView.setMaxLines(1);
        detailTextView.setSingleLine(true);
        detailTextView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(detailTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT));

        eventTypeView = new TextView(context);
        eventTypeView.setTextColor(0x80000000);
        eventTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        eventTypeView.setLines(1);
        eventTypeView.setMaxLines(1);
        eventTypeView.setSingleLine(true);
        eventTypeView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(eventTypeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Compares calendar year and day of year in the default zone, so "today" means the same local
     * calendar date, not "within 24 hours". Example: 23:59 yesterday against 00:01 now differ by
     * two minutes, yet diffDay is -1 and the result is false.
     */
    private boolean IsToday(long inTimeStamp) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(System.currentTimeMillis()));
        Calendar inCalendar = Calendar.getInstance();
        inCalendar.setTime(new Date(inTimeStamp));
        int diffYear = inCalendar.get(Calendar.YEAR) - nowCalendar.get(Calendar.YEAR);
        int diffDay = inCalendar.get(Calendar.DAY_OF_YEAR) - nowCalendar.get(Calendar.DAY_OF_YEAR);
        return diffYear == 0 && diffDay == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both lines are drawn only with a divider. The horizontal one is inset 16 dp on each side
        // in the bottom pixel row. The vertical rule at dp(88) - 1 matches the right edge of the
        // 16 + 72 dp time column and is inset 8 dp from top and bottom.
        if (needDivider) {
            // 分割线绘制
            paint.setColor(0xffd9d9d9);
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight()
                    - 1, paint);
            // 时间列竖分割线绘制
            canvas.drawLine(AndroidUtilities.dp(88) - 1, AndroidUtilities.dp(8), AndroidUtilities.dp(88) - 1,
                    getHeight() - AndroidUtilities.dp(8), paint);
        }
    }

    public void setTextAndValue(TodoEventEntity entity, boolean divider) {
        boolean isToday = IsToday(entity.getEventBeginDate());
        Date beginDate = new Date(entity.getEventBeginDate());
        timeTextView.setText(formatTime.format(beginDate));
        // Visibility is set on every bind, so a reused cell that showed a date for an earlier
        // event hides it for an event that begins today, and shows it again in the opposite case.
        dateTextView.setVisibility(isToday ? GONE : VISIBLE);
        // The text is set even when the view is hidden, so visibility alone decides whether the
        // date shows.
        dateTextView.setText(format.format(beginDate));
        detailTextView.setText(entity.event);
        eventTypeView.setText(entity.eventAction);
        needDivider = divider;
        // Drawing is enabled only with a divider, since a LinearLayout skips onDraw by default.
        setWillNotDraw(!divider);
    }
}
