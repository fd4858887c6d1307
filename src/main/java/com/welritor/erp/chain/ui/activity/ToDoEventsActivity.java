/*
 * Shows a week-strip calendar above a list of to-do events for the selected day, and reloads when
 * to-do data changes. A debounced timer runs the day query, and onEventsLoaded stores the results
 * in two shared lists: the events themselves and eventDays, the integer day keys each event
 * covers. The week bar colours its cells from eventDays. The adapter copies from events only the
 * entries whose date range contains selectedDay. Choosing a new day refilters the loaded events
 * without running a new query, while a change notification or the first load queries again.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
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
import com.welritor.xsupport.weekbar.components.WeekBar;
import com.welritor.xsupport.weekbar.components.WeekCell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ToDoEventsActivity extends LibDarkActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Formats the section header row with the selected day.
     */
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Captured once when the activity is created, so the highlighted "today" cell does not move if
     * the activity stays open past midnight.
     */
    private final CalendarDay today = CalendarDay.from(Calendar.getInstance());
    private CalendarDay selectedDay;

    /**
     * Every event returned by the last query; the adapter filters its own copy from this list.
     */
    private final List<TodoEventEntity> events = new ArrayList<>();
    /**
     * Integer day keys (yyyyMMdd form) covered by the loaded events, looked up by the week bar
     * when colouring cells; duplicates are allowed.
     */
    private final List<Integer> eventDays = new ArrayList<>();

    private WeekBar weekBar;
    private EventsAdapter adapter;

    /**
     * Non-null only while a load is waiting to run; scheduleLoadEvents replaces it so that only
     * the latest request goes through.
     */
    private Timer refreshTimer;
    private boolean loading;

    // Encodes a day as a yyyyMMdd integer
    private int toDateKey(CalendarDay day) {
        int y = day.getYear();
        int m = day.getMonth() + 1;
        int d = day.getDay();
        return y * 10000 + m * 100 + d;
    }

    /**
     * Reverses toDateKey by splitting the decimal string into 4, 2 and remaining digits, so the
     * key must have a four-digit year. The month is turned back into a zero-based index for
     * CalendarDay.
     */
    private CalendarDay toCalendarDay(int dt) {
        String s = String.valueOf(dt);
        int y = Integer.parseInt(s.substring(0, 4));
        int m = Integer.parseInt(s.substring(4, 6));
        int d = Integer.parseInt(s.substring(6, s.length()));
        return CalendarDay.from(y, m - 1, d);

    }

    /**
     * Packs the entity's begin fields as stored, with no month adjustment, so the range check in
     * the adapter compares keys built the same way on both sides.
     */
    private int beginDateKey(TodoEventEntity event) {
        return event.eventBeginYear * 10000 + event.eventBeginMonth * 100 + event.eventBeginDay;
    }

    private int endDateKey(TodoEventEntity event) {
        return event.eventEndYear * 10000 + event.eventEndMonth * 100 + event.eventEndDay;
    }

    /**
     * Lists each integer key from the begin key to the end key inclusive, one step at a time. A
     * range from key ...0528 to ...0530 gives ...0528, ...0529 and ...0530. If the end key is not
     * after the begin key, only the begin key is returned.
     */
    private List<Integer> expandEventDays(TodoEventEntity event) {
        List<Integer> result = new ArrayList<>();

        int base = event.eventBeginYear * 10000 + event.eventBeginMonth * 100;
        int beginDt = base + event.eventBeginDay;
        int endDt = event.eventEndYear * 10000 + event.eventEndMonth * 100 + event.eventEndDay;
        // Number of extra keys after the begin key; zero or negative means the loop does not run.
        int fullDt = endDt - beginDt;

        result.add(beginDt);
        for (int i = 0; i < fullDt; i++) {
            result.add((beginDt + (i + 1)));
        }

        return result;
    }

    private void requestEvents(final CalendarDay day) {
        scheduleLoadEvents(day);
    }

    /**
     * Debounces loads: each call cancels any pending timer and starts a new one. A burst of change
     * notifications therefore ends in a single query for the last requested day.
     */
    public void scheduleLoadEvents(final CalendarDay day) {
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        refreshTimer = new Timer();
        // The period argument has no effect in practice, because the task cancels its own timer on
        // its first run. The load happens once, 200 ms after the last call, on the timer thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    refreshTimer.cancel();
                    refreshTimer = null;
                } catch (Exception e) {
                    FileLog.e(e);
                }
                loadEvents(day);
            }
        }, 200, 500);
    }

    /**
     * Results are delivered on the main thread, where onEventsLoaded touches views. Both a failed
     * query and an exception thrown while setting it up end in onEventsLoaded with null, which
     * clears the screen.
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
                        public void call(List<TodoEventEntity> sqlEvents) {
                            loading = false;
                            onEventsLoaded(day, sqlEvents);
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

    /**
     * Null or empty input clears both lists, leaving no coloured days and the "no events" row.
     */
    private void onEventsLoaded(final CalendarDay day, List<TodoEventEntity> sqlEvents) {
        events.clear();
        eventDays.clear();
        if (sqlEvents != null && sqlEvents.size() > 0) {
            events.addAll(sqlEvents);
            for (TodoEventEntity event : sqlEvents) {
                eventDays.addAll(expandEventDays(event));
            }
        }

        // Rebinding the week cells runs onCellBound again so the colours follow the new eventDays.
        // The adapter is reloaded afterwards so it filters the freshly stored events.
        weekBar.refresh();
        adapter.reloadEvents();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Reloads for the day currently selected, not for today.
        if (id == NotificationCenter2.NOTIFY_TODO_CHANGED) {
            scheduleLoadEvents(selectedDay);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is removed in onDestroy. Without that, the notification centre would keep
        // calling this activity after it is closed.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.NOTIFY_TODO_CHANGED);
        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        com.welritor.android.ui.ActionBar.ActionBar actionBar = new com.welritor.android.ui.ActionBar.ActionBar(this);
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);
        setActionBarTitle(actionBar, "待办事项");

        actionBar.createMenu().addItem(0, R.drawable.ic_add_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new com.welritor.android.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button. Id 0 is the add item created above.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(ToDoEventsActivity.this, AddTodoEventActivtiy.class);
                    startActivity(intent);
                }
            }
        });

        // The week bar covers three months either side of the current date.
        Calendar beginTime = Calendar.getInstance();
        beginTime.add(Calendar.MONTH, -3);

        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.MONTH, +3);
        weekBar = new WeekBar(this, beginTime, endTime, new WeekBar.OnWeekBarListener() {
            @Override
            public void onPageChanged(int wom) {
            }

            // The selected day is taken from the firstDayInWeek value. Packing to a key and back
            // drops the time of day. Only a different day triggers a refilter, and no new query is
            // made.
            @Override
            public void onDaySelected(int mom, int wom, long firstDayInWeek) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(firstDayInWeek);
                CalendarDay day = CalendarDay.from(cal);
                int dt = toDateKey(day);
                int td = toDateKey(selectedDay);
                if (td != dt) {
                    selectedDay = toCalendarDay(dt);
                    adapter.reloadEvents();
                }
            }

            // Today takes priority over event colouring. Other days get the green background only
            // when some loaded event covers their key.
            @Override
            public void onCellBound(WeekCell weekCell, int mom, int wom, int pos) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(weekCell.getTime());
                CalendarDay day = CalendarDay.from(cal);
                int dt = toDateKey(day);

                CalendarDay todayDay = today;
                int to = toDateKey(todayDay);

                if (dt == to) {
                    weekCell.setBackgrounds(R.drawable.week_item_primary, R.drawable.week_item_selected);
                } else if (eventDays.contains(dt)) {
                    weekCell.setBackgrounds(R.drawable.week_item_green, R.drawable.week_item_selected);
                }
            }
        });
        // Starts the strip on the current date.
        weekBar.setDate(System.currentTimeMillis());
        contentView.addView(weekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 80, 0,
                8, 0, 16));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        contentView.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        adapter = new EventsAdapter(this);
        listView.setAdapter(adapter);

        // selectedDay must be set before requestEvents, because the load and the adapter both read
        // it.
        selectedDay = CalendarDay.from(Calendar.getInstance());
        requestEvents(selectedDay);
    }

    @Override
    public void onDestroy() {
        // Pairs with the addObserver call in onCreate.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.NOTIFY_TODO_CHANGED);
        super.onDestroy();
    }


    /**
     * Rows are laid out as follows: position 0 is a spacer, position 1 is the date header, and the
     * rest are either one row per event or a single "no events" row. Its events field is a
     * filtered copy, separate from the activity's list.
     */
    class EventsAdapter extends BaseAdapter {

        private Context context;

        private List<TodoEventEntity> events;

        public EventsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Subtracts the spacer and header rows, so position 2 maps to the first event.
         */
        private TodoEventEntity getEventAt(int position) {
            return events.get(position - 2);
        }

        /**
         * Without events the list still shows spacer, header and the empty-message row, hence 3.
         */
        @Override
        public int getCount() {
            if (hasNoEvents()) {
                return 3;
            }
            return (events == null ? 0 : events.size()) + 2;
        }

        /**
         * Always reported as non-empty, so the ListView keeps showing the header rows.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Only event rows can be tapped; the spacer, header and empty-message rows cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            return !hasNoEvents() && position >= 2;
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new EmptyCell(context);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new GreySectionCell(context);
                }
                ((GreySectionCell) convertView).setText(titleFormat.format(selectedDay.getDate()));
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextInfoCell(context);
                }
                ((TextInfoCell) convertView).setText("无待办事项");
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new ToDoCell(context);
                }
                final ToDoCell cell = (ToDoCell) convertView;
                final TodoEventEntity event = getEventAt(position);
                cell.setTextAndValue(event, true);
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ActivityNavigator.openTodoEvent(context, event);
                    }
                });
            }
            return convertView;
        }

        /**
         * Positions 0 and 1 are fixed. Every later position is type 2 when there are no events and
         * type 3 otherwise, matching the four types counted below.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            }
            if (hasNoEvents()) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        private boolean hasNoEvents() {
            return events == null || events.size() <= 0;
        }

        /**
         * Filters on a computation thread and swaps in the result on the main thread before
         * notifying the list. An event is kept when the selected day's key lies between its begin
         * and end keys inclusive. A day key ...0529 keeps an event from ...0528 to ...0530.
         */
        public void reloadEvents() {
            RxObservable.just(new Pair<>(selectedDay, ToDoEventsActivity.this.events))
                    .observeOn(Schedulers.computation())
                    .map(new Func1<Pair<CalendarDay, List<TodoEventEntity>>, List<TodoEventEntity>>() {
                        @Override
                        public List<TodoEventEntity> call(Pair<CalendarDay, List<TodoEventEntity>> pair) {
                            final CalendarDay day = pair.first;

                            Predicate<TodoEventEntity> predicate = new Predicate<TodoEventEntity>() {
                                @Override
                                public boolean apply(TodoEventEntity event) {
                                    if (event != null) {
                                        int td = toDateKey(day);

                                        int bd = beginDateKey(event);
                                        int ed = endDateKey(event);

                                        if (td >= bd && td <= ed) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            };

                            // Collections2.filter returns a live view, so it is copied into a new
                            // list before being handed across threads.
                            Collection<TodoEventEntity> result = Collections2.filter(pair.second, predicate);

                            return Lists.newArrayList(result);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<TodoEventEntity>>() {
                        @Override
                        public void call(List<TodoEventEntity> entities) {
                            events = entities;
                            notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the adapter falls back to the "no events" layout.
                            events = null;
                            notifyDataSetChanged();
                        }
                    });
        }
    }
}
