/*
 * Shows attendance history by day: a WeekBar spanning three months before and after now colours
 * each day cell from SignHelper's sign states, and selecting a day passes that date, formatted as
 * yyyy-MM-dd, to SignQueryAdapter. Selection flows from the WeekBar callback through selectDay,
 * onDaySelected and loadRecords. On creation the screen selects today and asks SignHelper to sync
 * history from the server.
 */
package com.welritor.erp.chain.ui.sign;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;

import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.CalendarUtils;
import com.welritor.erp.chain.ui.sign.adapter.SignQueryAdapter;
import com.welritor.xsupport.weekbar.components.WeekBar;
import com.welritor.xsupport.weekbar.components.WeekCell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ExtSignHistoryActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Format shared by the sign state keys and the adapter date, so both sides depend on
     * yyyy-MM-dd.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private boolean dayChanged = false;
    /**
     * Captured once at construction; the today highlight follows this value, not the current
     * clock.
     */
    private final CalendarDay today = CalendarDay.from(Calendar.getInstance());
    private final int classGuid;
    private ListView listView;
    private SignQueryAdapter recordAdapter;
    private WeekBar weekBar;
    private int screenWidth = AndroidUtilities.displaySize.x;

    public ExtSignHistoryActivity() {
        super();
        this.classGuid = RxBusCenter.generateClassGuid();
    }

    /**
     * Packs a day as year*10000 + month*100 + day; CalendarDay months are zero-based, hence the
     * +1, so month index 2 and day 7 contribute 307. Lets two days be compared while ignoring time
     * of day.
     */
    private int toDateKey(CalendarDay day) {
        return day.getYear() * 10000 + (day.getMonth() + 1) * 100 + day.getDay();
    }

    private void selectDay(Calendar calendar) {
        onDaySelected(CalendarDay.from(calendar));
    }

    /**
     * Queries sign states for the whole month containing day, from its first to its last day,
     * keyed by date string.
     */
    private HashMap<String, Boolean> loadMarks(CalendarDay day) {
        Date firstDay = CalendarUtils.getFirstDayOfMonth(day.getYear(), day.getMonth());
        Date lastDay = CalendarUtils.getLastDayOfMonth(day.getYear(), day.getMonth());
        return SignHelper.loadSignStates(firstDay.getTime(), lastDay.getTime());
    }

    private void onDaySelected(CalendarDay calendarDay) {
        loadRecords(calendarDay);
    }

    private void loadRecords(CalendarDay calendarDay) {
        String date = dateFormat.format(calendarDay.getDate());
        recordAdapter.setDate(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        // Registered for closeChats here and removed in onDestroy; the delegate callback itself
        // does nothing.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.closeChats);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.createMenu();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle("考勤记录");

        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);

        linearLayout.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // The week bar range runs from three months before now to three months after.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.MONTH, -3);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.MONTH, 3);
        weekBar = new WeekBar(this, startCalendar, endCalendar, new WeekBar.OnWeekBarListener() {
            @Override
            public void onPageChanged(int week) {

            }

            @Override
            public void onDaySelected(int week, int weekDay, long time) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                selectDay(calendar);
            }

            @Override
            public void onCellBound(WeekCell WeekCell, int pos, int week, int weekDay) {
                // Each bound cell reloads its month's states; a day mapped to true gets the green
                // background, a day mapped to false keeps the default, and a day with no entry
                // gets the primary background only when it is today.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(WeekCell.getTime());
                CalendarDay day = CalendarDay.from(calendar);
                HashMap<String, Boolean> hashMap = loadMarks(day);
                Date date = new Date(WeekCell.getTime());
                String key = dateFormat.format(date);
                int newDay = toDateKey(day);
                if (hashMap.containsKey(key)) {
                    boolean signed = hashMap.get(key);
                    if (signed) {
                        WeekCell.setBackgrounds(R.drawable.week_item_green, R.drawable.week_item_selected);
                    }
                } else {
                    if (newDay == toDateKey(today)) {
                        WeekCell.setBackgrounds(R.drawable.week_item_primary, R.drawable.week_item_selected);
                    }
                }
            }
        });
        weekBar.setDate(System.currentTimeMillis());
        linearLayout.addView(weekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 80, Gravity.TOP, 0, 8, 0, 16));

        listView = new ListView(this);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(recordAdapter = new SignQueryAdapter(this));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        linearLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        setContentView(linearLayout, actionBar);
        setActionBarColor(actionBar, -415707);

        // Must follow the adapter assignment above, because loadRecords calls
        // recordAdapter.setDate.
        selectDay(Calendar.getInstance());
        SignHelper.syncSignHistory(this);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {

    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.closeChats);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pan mode for the soft keyboard is applied only on non-tablet devices.
        if (!AndroidUtilities.isTablet()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
