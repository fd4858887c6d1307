/*
 * An activity whose whole content is one month calendar. onCreate sets a linear container as the
 * content view and builds a MaterialCalendarView with single-date selection, paging and a visible
 * top bar. It attaches month-change and date-selection listeners, adds the widget to fill the
 * container, and finally edits the widget's state so weeks start on Wednesday in month display
 * mode.
 */
package com.welritor.erp.chain.ui.test;

import android.os.Bundle;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.DarkActionBarActivity;

import java.util.Calendar;

public class TestDate extends DarkActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer detailListContent = new ActionBarLayout.LinearLayoutContainer(this);
        setContentView(detailListContent);

        MaterialCalendarView widget = new MaterialCalendarView(this);

        // Converts the 40 dp tile height to pixels for the current screen density.
        widget.setTileHeight(AndroidUtilities.dp(40));
        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        widget.setTopbarVisible(true);
        widget.setPagingEnabled(true);
        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);


        // Redraws decorators on each page change, so any decoration reflects the newly shown
        // month.
        widget.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                widget.invalidateDecorators();
            }
        });

        widget.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

            }
        });

        detailListContent.addView(widget, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // State edits take effect only on commit(), and here they run after the widget has been
        // attached to the container.
        widget.state()
                .edit()
                .setFirstDayOfWeek(Calendar.WEDNESDAY)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
    }
}
