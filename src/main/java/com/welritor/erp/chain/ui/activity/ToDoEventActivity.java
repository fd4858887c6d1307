package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.cells.ToDoCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.xsupport.weekview.WeekViewAdapter;
import com.welritor.xsupport.weekview.WeekViewSwipeable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ToDoEventActivity extends LibDarkActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Formats the selected day for the section header above the list.
     */
    private final SimpleDateFormat dayTitleFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Set once, when the activity is created; the cell with this date key is drawn blue.
     */
    private final CalendarDay today = CalendarDay.from(Calendar.getInstance());
    /**
     * Events cached per month key, such as 20240300 for March 2024; each entry holds the last
     * successful query result for a day of that month, and reloadEvents filters this list.
     */
    private final SparseArray<List<TodoEventEntity>> eventsByMonth = new SparseArray<>();
    /**
     * Date keys of every day covered by a loaded event; drives the amber colouring. Rebuilt from
     * all cached months after each load.
     */
    private final List<Integer> eventDays = new ArrayList<>();
    /**
     * Date keys shown by the week view, from the first of the current month through today,
     * appended once by fillMonthDays.
     */
    public List<Integer> monthDays = new ArrayList<>();
    private EventAdapter eventAdapter;
    private CalendarDay selectedDay;
    private WeekViewSwipeable weekView;
    /**
     * Month key of the day the list shows; loads that finish for another month update the cache
     * and colours but leave the list alone.
     */
    private int selectedMonthKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any load, so an event change posted later reloads the selected day.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.todoEventsChanged);

        ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        rootLayout.addView(actionBar);
        setContentView(rootLayout, actionBar);
        setActionBarTitle(actionBar, "待办事项");
        actionBar.createMenu().addItem(0, R.drawable.ic_add_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item; 0 is the add item created above, which opens the form for a
                // new event.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(ToDoEventActivity.this, AddTodoEventActivtiy.class);
                    startActivity(intent);
                }
            }
        });

        {
            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(0xff212121);
            textView.setGravity(Gravity.CENTER);
            rootLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 16, 8, 16, 8));
            // Shows the current month, not the selected one, and is set only here.
            textView.setText(monthFormat.format(Calendar.getInstance().getTimeInMillis()));
        }

        weekView = new WeekViewSwipeable(this);
        rootLayout.addView(weekView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        rootLayout.addView(listView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must exist before any load finishes, because onEventsLoaded calls reloadEvents on it.
        eventAdapter = new EventAdapter(this);
        listView.setAdapter(eventAdapter);


        // Starts on today; results are observed on the main thread, which is busy in onCreate, so
        // monthDays and the week adapter are in place before onEventsLoaded can run.
        selectedDay = CalendarDay.from(Calendar.getInstance());
        onDaySelected(selectedDay);
        fillMonthDays();

        // First draw happens with an empty eventDays; each finished load redraws the strip with
        // colours.
        refreshWeekView();
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.todoEventsChanged);
        super.onDestroy();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.todoEventsChanged) {
            // Goes through the debounced path, so several notifications in quick succession cause
            // a single query.
            scheduleLoad(selectedDay);
        }
    }

    /**
     * Blue for today, amber for a day listed in eventDays, grey for any other day; eventDays is
     * scanned linearly and may hold the same key more than once when events overlap.
     */
    private int getDayColor(Context context, int day) {
        int color;
        if (day != toDateKey(today)) {
            color = ContextCompat.getColor(context, R.color.md_grey_400);
            for (int k = 0; k < eventDays.size(); k++) {
                if (day == eventDays.get(k)) {
                    color = ContextCompat.getColor(context, R.color.md_amber_200);
                    break;
                }
            }
        } else {
            color = ContextCompat.getColor(context, R.color.md_blue_400);
        }

        return color;
    }

    class EventAdapter extends BaseAdapter {
        private Context context;
        private List<TodoEventEntity> events;

        public EventAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // A null or empty list gives spacer, header and info row, 3 rows; 4 events give 6
            // rows.
            if (isEventListEmpty()) {
                return 3;
            } else {
                return ((events == null) ? 0 : events.size()) + 2;
            }
        }

        @Override
        public Object getItem(final int i) {
            return events.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per row kind, matching the four values of getItemViewType, so a
            // recycled convertView is of the cell class that branch casts to.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else if (isEventListEmpty()) {
                return 2;
            } else {
                return 3;
            }
        }

        private boolean isEventListEmpty() {
            return (events == null || events.size() <= 0);
        }

        @Override
        public boolean isEmpty() {
            // Reports content even with no events, so the header and info row are still laid out.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Only event rows take taps; spacer, header and info row are disabled.
            return !isEventListEmpty() && i >= 2;
        }

        private TodoEventEntity getEventAt(int position) {
            // Removes the spacer and header rows from the position: position 2 maps to events[0].
            return events.get(position - 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (position == 0) {
                if (convertView == null) {
                    view = new EmptyCell(context);
                } else {
                    view = convertView;
                }
            } else if (position == 1) {
                if (convertView == null) {
                    view = new GreySectionCell(context);
                } else {
                    view = convertView;
                }
                GreySectionCell cell = (GreySectionCell) view;
                // Rebound on every getView, so the header follows selectedDay after
                // notifyDataSetChanged.
                cell.setText(dayTitleFormat.format(selectedDay.getDate()));
            } else if (isEventListEmpty()) {
                if (convertView == null) {
                    view = new TextInfoCell(context);
                } else {
                    view = convertView;
                }
                ((TextInfoCell) view).setText("无待办事项");
            } else {
                if (convertView == null) {
                    view = new ToDoCell(context);
                } else {
                    view = convertView;
                }
                ToDoCell cell = (ToDoCell) view;
                final TodoEventEntity event = getEventAt(position);
                cell.setTextAndValue(event, true);
                // A subscription is made on each bind and captures this row's event; a click opens
                // that event through ActivityNavigator.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ActivityNavigator.openTodoEvent(context, event);
                    }
                });
            }

            return view;
        }


        /**
         * Refilters the cached events of the selected day's month on the computation scheduler. It
         * keeps each event whose begin-to-end key range contains the selected date key: selecting
         * 20240311 keeps an event from 20240310 to 20240312. The day and its month list are
         * captured in the Pair before the thread switch. An uncached month gives a null list,
         * Guava's filter throws, and the error handler clears events, so the "no to-dos" row
         * shows.
         */
        public void reloadEvents() {
            RxObservable.just(new Pair<>(selectedDay, eventsByMonth.get(toMonthKey(selectedDay))))
                    .observeOn(Schedulers.computation())
                    .map(new Func1<Pair<CalendarDay, List<TodoEventEntity>>, List<TodoEventEntity>>() {
                        @Override
                        public List<TodoEventEntity> call(final Pair<CalendarDay, List<TodoEventEntity>> calendarDayListPair) {
                            final CalendarDay day = calendarDayListPair.first;
                            Predicate<TodoEventEntity> daoFilterPredicate = new Predicate<TodoEventEntity>() {
                                @Override
                                public boolean apply(TodoEventEntity input) {
                                    if (input != null) {
                                        int selectDate = toDateKey(day);
                                        int beginDate = getBeginDateKey(input);
                                        int endDate = getEndDateKey(input);
                                        return (selectDate >= beginDate && selectDate <= endDate);
                                    }

                                    return false;
                                }
                            };
                            return Lists.newArrayList(Collections2.filter(calendarDayListPair.second, daoFilterPredicate));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<TodoEventEntity>>() {
                        @Override
                        public void call(List<TodoEventEntity> results) {
                            // Assigned on the main thread, where getView reads it.
                            ToDoEventActivity.EventAdapter.this.events = results;
                            EventAdapter.this.notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToDoEventActivity.EventAdapter.this.events = null;
                            EventAdapter.this.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Builds a key in the same yyyymmdd layout as toDateKey from the event's begin fields, so
     * ranges compare as plain ints.
     */
    private int getBeginDateKey(TodoEventEntity entity) {
        return entity.eventBeginYear * 10000 + entity.eventBeginMonth * 100 + entity.eventBeginDay;
    }

    private int getEndDateKey(TodoEventEntity entity) {
        return entity.eventEndYear * 10000 + entity.eventEndMonth * 100 + entity.eventEndDay;
    }

    /**
     * Builds a fresh adapter on each call, so every cell re-reads eventDays and today; every
     * finished load calls this.
     */
    private void refreshWeekView() {
        final Context context = this;
        WeekViewAdapter adapter = new WeekViewAdapter(monthDays) {
            @Override
            public View getDayLayout(View v, final int position) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int dateKey = get(position);
                        // Tapping the day that is already selected does nothing. Any other day is
                        // refiltered from the cache without a new query, and only when it lies in
                        // the list's month.
                        if (toDateKey(selectedDay) != dateKey) {
                            selectedDay = toCalendarDay(dateKey);
                            if (selectedMonthKey == toMonthKey(selectedDay)) {
                                eventAdapter.reloadEvents();
                            }
                        }
                    }
                });

                return v;
            }

            @Override
            public TextView getTextView(TextView tv, int position) {
                return tv;
            }

            @Override
            public int getFillColor(int position) {
                int dateKey = get(position);
                return getDayColor(context, dateKey);
            }

            @Override
            public int getStrokeColor(int position) {
                // Today with events gets an amber ring around its blue fill; on every other cell
                // the ring matches the fill.
                int dateKey = get(position);
                int todayKey = toDateKey(today);
                int color;
                if (dateKey == todayKey && eventDays.contains(todayKey)) {
                    color = ContextCompat.getColor(context, R.color.md_amber_200);
                } else {
                    color = getDayColor(context, dateKey);
                }
                return color;
            }
        };
        weekView.setAdapter(adapter);
    }

    /**
     * Lists every integer key from begin to end inclusive: 20240310 to 20240312 gives three keys.
     * When end is not after begin, only the begin key is returned.
     */
    private List<Integer> getEventDays(TodoEventEntity event) {
        List<Integer> dateKeys = new ArrayList<>();

        int beginDate = event.eventBeginYear * 10000 + event.eventBeginMonth * 100 + event.eventBeginDay;
        int endDate = event.eventEndYear * 10000 + event.eventEndMonth * 100 + event.eventEndDay;

        dateKeys.add(beginDate);
        for (int i = 0; i < endDate - beginDate; i++) {
            dateKeys.add(beginDate + i + 1);
        }

        return dateKeys;
    }

    /**
     * On success, replaces the month's cached events and rebuilds eventDays from every cached
     * month, so the colours cover all loaded months and not just this one.
     */
    private void onEventsLoaded(CalendarDay day, List<TodoEventEntity> results) {
        // Null results leave the cached month as it was.
        if (results != null) {
            int monthKey = toMonthKey(day);
            // Each month's list is created once and refilled in place, so clear followed by addAll
            // replaces the earlier results instead of appending to them.
            if (eventsByMonth.indexOfKey(monthKey) < 0) {
                eventsByMonth.put(monthKey, new ArrayList<TodoEventEntity>());
            }
            eventsByMonth.get(monthKey).clear();
            eventsByMonth.get(monthKey).addAll(results);

            eventDays.clear();
            for (int i = 0; i < eventsByMonth.size(); i++) {
                for (TodoEventEntity entity : eventsByMonth.valueAt(i)) {
                    eventDays.addAll(getEventDays(entity));
                }
            }
        }
        // Runs on failure too. The strip is redrawn either way, but the list is refiltered only
        // when the load was for the list's month.
        refreshWeekView();
        if (selectedMonthKey == toMonthKey(day)) {
            eventAdapter.reloadEvents();
        }
    }

    /**
     * Inverse of toDateKey. 20240315 splits into 2024, 03 and 15, and the month is lowered to
     * CalendarDay's zero-based 2. The first four digits must be the year.
     */
    private CalendarDay toCalendarDay(int dateKey) {
        String dateKeyString = String.valueOf(dateKey);
        return CalendarDay.from(Integer.parseInt(dateKeyString.substring(0, 4)),
                Integer.parseInt(dateKeyString.substring(4, 6)) - 1,
                Integer.parseInt(dateKeyString.substring(6, dateKeyString.length())));
    }

    /**
     * With today the 15th, today's key minus 15 gives 20240300, and the loop appends 20240301
     * through 20240315. It only appends, so a second call would add the days twice.
     */
    private void fillMonthDays() {
        int todayDate = Calendar.getInstance().get(Calendar.DATE);
        int beginDay = toDateKey(today) - todayDate;
        for (int k = 0; k < todayDate; k++) {
            beginDay = beginDay + 1;
            monthDays.add(beginDay);
        }
    }

    private void onDaySelected(CalendarDay day) {
        // Records the day's month as the one the list shows, then schedules a query for the day.
        selectedMonthKey = toMonthKey(day);
        int dateKey = toDateKey(day);
        if (eventsByMonth.indexOfKey(dateKey) < 0) {
            scheduleLoad(day);
        }
    }

    private int toDateKey(CalendarDay day) {
        // CalendarDay months are zero-based, hence the +1: 15 March 2024 gives 20240315.
        return day.getYear() * 10000 + (day.getMonth() + 1) * 100 + day.getDay();
    }

    private int toMonthKey(CalendarDay day) {
        // The date key with day 0, such as 20240300, so every day of a month shares one cache
        // entry.
        return day.getYear() * 10000 + (day.getMonth() + 1) * 100;
    }

    //---EventLoader
    private Timer timer;
    private boolean loading;

    /**
     * Cancels any pending load and starts a new one 200 ms later. The task cancels its own timer
     * on the first run, so it loads once despite the 500 ms period. A second call within 200 ms
     * therefore replaces the first.
     */
    public void scheduleLoad(final CalendarDay day) {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    timer.cancel();
                    timer = null;
                } catch (Exception e) {
                    FileLog.e(e);
                }
                loadEvents(day);
            }
        }, 200, 500);
    }

    /**
     * Called from the Timer thread by scheduleLoad. Results and errors are moved to the main
     * thread before onEventsLoaded touches the cache and views. A failure, whether in the stream
     * or thrown while building it, reaches onEventsLoaded as null, so the strip still refreshes.
     */
    public void loadEvents(final CalendarDay day) {
        if (loading) {
            loading = false;
        }
        try {
            loading = true;
            ToDoQuery.getTodoEventsByDay(day)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<TodoEventEntity>>() {
                        @Override
                        public void call(List<TodoEventEntity> resultData) {
                            loading = false;
                            onEventsLoaded(day, resultData);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            loading = false;
                            onEventsLoaded(day, null);
                        }
                    });
        } catch (Exception e) {
            FileLog.e(e);
            loading = false;
            onEventsLoaded(day, null);
        }
    }
}
