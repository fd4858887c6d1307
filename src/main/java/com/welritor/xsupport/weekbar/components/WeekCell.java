/*
 * One day of the week bar. It stacks a weekday name, the day-of-month number on a drawable
 * background and an optional note line. setTime stores the timestamp and fills both labels.
 * setIfSelected and setBackgrounds swap the number's background between the default and selected
 * drawables. A value of -1 for either drawable means the library's own resource is used.
 */
package com.welritor.xsupport.weekbar.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeekCell extends LinearLayout {

    private TextView weekdayView;
    private TextView dayView;
    private TextView noteView;
    /**
     * -1 means not set. The default is filled in during initViews, and the selected one on the
     * first setIfSelected call.
     */
    private int defaultBackground = -1;
    private int selectedBackground = -1;
    private long time;
    private boolean selected = false;

    /**
     * "E" gives the short weekday name in the default locale.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");


    public WeekCell(Context context) {
        this(context, null);
    }

    public WeekCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        weekdayView = new TextView(context);
        weekdayView.setMinLines(1);
        weekdayView.setEllipsize(TextUtils.TruncateAt.END);
        weekdayView.setTextColor(0xff212121);
        weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        weekdayView.setGravity(Gravity.CENTER);
        addView(weekdayView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 16, Gravity.CENTER_HORIZONTAL, 2, 2, 2, 0));

        dayView = new TextView(context);
        dayView.setMinLines(1);
        dayView.setEllipsize(TextUtils.TruncateAt.END);
        dayView.setTextColor(0xff212121);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dayView.setGravity(Gravity.CENTER);

        // This white replaces the dark color set a few lines above, so the number is drawn white
        // over its background.
        dayView.setTextColor(0xffffffff);
        // At construction this is still -1, so the library's default drawable is always applied
        // here.
        if (defaultBackground == -1) {
            defaultBackground = R.drawable.week_item_default;
        }
        dayView.setBackgroundResource(defaultBackground);
        addView(dayView, LayoutHelper.createLinear(36, 36, Gravity.CENTER, 6, 2, 6, 2));


        noteView = new TextView(context);
        noteView.setMinLines(1);
        noteView.setEllipsize(TextUtils.TruncateAt.END);
        noteView.setTextColor(0xff212121);
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        noteView.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps the note's height, so cells with and without notes line
        // up.
        noteView.setVisibility(View.INVISIBLE);
        addView(noteView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 16, Gravity.CENTER_HORIZONTAL, 2, 0, 2, 2));
    }

    public void setBackgrounds(int defaultBackground, int selectedBackground) {
        this.defaultBackground = defaultBackground;
        this.selectedBackground = selectedBackground;
        // The background is redrawn to match the current selection state, so the new drawables
        // show at once.
        dayView.setBackgroundResource(!selected ? this.defaultBackground : this.selectedBackground);
    }


    public long getTime() {
        return time;
    }

    public void setDateViewId(int id) {
        dayView.setId(id);
    }

    public void setIfSelected(boolean selected) {
        // The library's selected drawable is filled in only if setBackgrounds has not supplied
        // one.
        if (selectedBackground == -1) {
            selectedBackground = R.drawable.week_item_selected;
        }

        if (selected) {
            dayView.setBackgroundResource(selectedBackground);
        } else {
            dayView.setBackgroundResource(defaultBackground);
        }
        this.selected = selected;
    }

    public void setNote(CharSequence note) {
        // Null or empty text hides the line but keeps its space. The old text is left in the view.
        if (TextUtils.isEmpty(note)) {
            noteView.setVisibility(INVISIBLE);
        } else {
            noteView.setText(note);
            noteView.setVisibility(VISIBLE);
        }
    }

    public void setTime(long time) {
        this.time = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.DATE is the day of the month in the default time zone.
        dayView.setText(String.valueOf(calendar.get(Calendar.DATE)));
        weekdayView.setText(weekdayFormat.format(time));
    }
}
