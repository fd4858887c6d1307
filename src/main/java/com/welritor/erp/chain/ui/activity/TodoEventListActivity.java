package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.cells.ToDoCell;
import com.welritor.erp.library.ui.base.BaseClipActivity;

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

public class TodoEventListActivity extends BaseClipActivity implements
        NotificationCenter.NotificationCenterDelegate {
  /**
   * Formats selectedDay for the section header row; it is only used from getView, which runs on
   * the main thread.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
  /**
   * Day whose events the list shows; replaced on date selection and in onCreate, and read by
   * didReceivedNotification to pick what to reload.
   */
  private CalendarDay selectedDay = CalendarDay.from(Calendar.getInstance());
  private EventDayDecorator eventDecorator;
  private MaterialCalendarView calendarView;
  private TodoEventAdapter eventAdapter;

  /**
   * Year key (yyyy0000, from toMonthKey) of the calendar page last shown; loads and date
   * selections refresh the list only when their year matches it.
   */
  private int selectedDateKey;
  /**
   * Fetched events bucketed by year key, e.g. 20240000 for any day in 2024; written only by
   * storeEvents.
   */
  private final SparseArray<List<TodoEventEntity>> eventsByDate = new SparseArray<>();
  /**
   * Keys are rebuilt from all buckets after each load, so a key can appear more than once; readers
   * only test for presence.
   */
  private final List<Integer> eventDateKeys = new ArrayList<Integer>();

  /**
   * Pending debounce timer for scheduleLoad; replaced on every call and cleared by its own task
   * once it fires.
   */
  private Timer refreshTimer;
  /**
   * Set before each query in loadEvents and cleared in both of its callbacks and in its catch
   * block.
   */
  private boolean loading;

  /**
   * Encodes the event start as year*10000 + month*100 + day, e.g. 2024, 3, 5 gives 20240305, so
   * later dates compare as larger integers.
   */
  private int getBeginDateKey(TodoEventEntity entity) {
    return entity.eventBeginYear * 10000 + entity.eventBeginMonth * 100 + entity.eventBeginDay;
  }

  /**
   * Replaces the bucket for key's year with the fetched events. A null result leaves any existing
   * bucket untouched.
   */
  private void storeEvents(CalendarDay key, List<TodoEventEntity> events) {
    if (events != null) {
      // Creates the bucket on the first load for this year, so the get calls below do not return
      // null.
      if (eventsByDate.indexOfKey(toMonthKey(key)) < 0) {
        eventsByDate.put(toMonthKey(key), new ArrayList<TodoEventEntity>());
      }
      eventsByDate.get(toMonthKey(key)).clear();
      eventsByDate.get(toMonthKey(key)).addAll(events);
      // Keys are rebuilt from every bucket, not just the one just loaded, so marks for other
      // loaded years remain after this reload.
      eventDateKeys.clear();
      for (int i = 0; i < eventsByDate.size(); i++) {
        for (TodoEventEntity event : eventsByDate.valueAt(i)) {
          eventDateKeys.addAll(expandDateKeys(event));
        }
      }
    }
    // Runs even when events is null, so the calendar and list still redraw after a failed load.
    calendarView.invalidateDecorators();
    // Refilters the list only when the loaded year is the one on screen; a load for 2023 while
    // 2024 is shown only updates the day marks.
    if (selectedDateKey == toMonthKey(key)) {
      eventAdapter.reloadEvents();
    }
  }

  /**
   * Compares field by field, so reselecting the current day through a different CalendarDay
   * instance counts as the same day.
   */
  private boolean isSameDay(CalendarDay first, CalendarDay second) {
    return first.getYear() == second.getYear()
            && first.getMonth() == second.getMonth()
            && first.getDay() == second.getDay();
  }

  /**
   * Same yyyyMMdd encoding as getBeginDateKey, applied to the event end.
   */
  private int getEndDateKey(TodoEventEntity entity) {
    return entity.eventEndYear * 10000 + entity.eventEndMonth * 100 + entity.eventEndDay;
  }

  /**
   * Lists every integer key from the start key to the end key. An event from 20240105 to 20240107
   * gives offset 2 and keys 20240105, 20240106 and 20240107. An end before the start makes the
   * offset negative, so only the start key is returned.
   */
  private List<Integer> expandDateKeys(TodoEventEntity event) {
    List<Integer> dateKeys = new ArrayList<Integer>();
    int begin = event.eventBeginYear * 10000 + event.eventBeginMonth * 100 + event.eventBeginDay;
    int offset = (event.eventEndYear * 10000 + event.eventEndMonth * 100 + event.eventEndDay) - begin;
    dateKeys.add(begin);
    for (int i = 0; i < offset; i++) {
      dateKeys.add(begin + i + 1);
    }
    return dateKeys;
  }

  /**
   * Called on each page change and from onCreate. It records the page's year key, then schedules a
   * debounced load for that day when the lookup in eventsByDate finds nothing.
   */
  private void onMonthShown(CalendarDay key) {
    selectedDateKey = toMonthKey(key);
    if (eventsByDate.indexOfKey(toDateKey(key)) < 0) {
      scheduleLoad(key);
    }
  }

  // Encodes a day as yyyyMMdd; CalendarDay months are zero-based.
  private int toDateKey(CalendarDay day) {
    return day.getYear() * 10000 + (day.getMonth() + 1) * 100 + day.getDay();
  }

  /**
   * Reduces a day to its year, e.g. any 2024 date gives 20240000, so all months of a year share
   * this key and one bucket.
   */
  private int toMonthKey(CalendarDay day) {
    return day.getYear() * 10000;
  }

  @Override
  protected ViewGroup createHeaderView() {
    eventDecorator = new EventDayDecorator();
    calendarView = new MaterialCalendarView(this);
    calendarView.setTileHeight(AndroidUtilities.dp(40));
    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    calendarView.setTopbarVisible(true);
    calendarView.setPagingEnabled(true);
    // EventDayDecorator tints days found in eventDateKeys, and SelectionDayDecorator gives every
    // day the grey selected-state background.
    calendarView.addDecorators(
            eventDecorator,
            new SelectionDayDecorator()
    );
    calendarView.setShowOtherDates(7);
    calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {

      @Override
      public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        onMonthShown(date);
      }
    });
    calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
      @Override
      public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Ignores reselection of the same day. A new day in the shown year refilters the cached
        // bucket without starting a new query.
        if (!isSameDay(selectedDay, date)) {
          selectedDay = date;
          if (selectedDateKey == toMonthKey(date)) {
            eventAdapter.reloadEvents();
          }
        }
      }
    });
    // Weeks start on Wednesday and the calendar pages by month.
    calendarView.state().edit()
            .setFirstDayOfWeek(Calendar.WEDNESDAY)
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit();
    return calendarView;
  }

  /**
   * Debounces loads: each call cancels the previous timer, so only the last day requested within
   * 200 ms is loaded.
   */
  public void scheduleLoad(final CalendarDay day) {
    try {
      if (refreshTimer != null) {
        refreshTimer.cancel();
      }
    } catch (Exception e) {
      FileLog.e(e);
    }
    refreshTimer = new Timer();
    // The task cancels its own timer on its first run, so the 500 ms period never repeats.
    // loadEvents therefore runs once, on the timer's background thread.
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

  @Override
  protected int getHeaderBaseHeight() {
    return AndroidUtilities.dp(336);
  }

  /**
   * Queries the day's events. Either callback is delivered on the main thread and passes the
   * result to storeEvents under the day's year key; the error path passes null, so existing data
   * is kept.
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
                public void call(List<TodoEventEntity> results) {
                  loading = false;
                  storeEvents(day, results);
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  loading = false;
                  storeEvents(day, null);
                }
              });
    } catch (Exception e) {
      // A synchronous failure while building the query takes the same path as the error callback.
      FileLog.e(e);
      loading = false;
      storeEvents(day, null);
    }
  }

  @Override
  protected ClipAdapter createAdapter() {
    // Kept in a field so storeEvents and the date listener can call reloadEvents.
    eventAdapter = new TodoEventAdapter(this);
    return eventAdapter;
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    // Any change to to-do events reloads the year of the selected day after the debounce delay.
    if (id == NotificationCenter2.todoEventsChanged) {
      scheduleLoad(selectedDay);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the removal in onDestroy.
    NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.todoEventsChanged);
    ActionBar actionBar = getMyActionBar();
    setActionBarTitle(actionBar, "待办事项");
    actionBar.createMenu().addItem(0, R.drawable.ic_add_white_24dp);
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

      @Override
      public void onItemClick(int i) {
        // -1 is the action bar's back item; 0 is the add item created above.
        if (i == -1) {
          finish();
        } else if (i == 0) {
          Intent intent = new Intent(TodoEventListActivity.this, AddTodoEventActivtiy.class);
          startActivity(intent);
        }
      }
    });
    // calendarView must already exist here, since setSelectedDate is called on it. Selecting today
    // and calling onMonthShown starts the first load.
    selectedDay = CalendarDay.from(Calendar.getInstance());
    calendarView.setSelectedDate(selectedDay);
    onMonthShown(selectedDay);
  }

  @Override
  public void onDestroy() {
    NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.todoEventsChanged);
    super.onDestroy();
  }

  /**
   * Gives every day the same state list: grey when selected, checked or pressed, transparent
   * otherwise. The empty state set is added last because a StateListDrawable uses the first entry
   * that matches.
   */
  class SelectionDayDecorator implements DayViewDecorator {
    private StateListDrawable selectionDrawable;

    public SelectionDayDecorator() {
      selectionDrawable = new StateListDrawable();
      selectionDrawable.setExitFadeDuration(100);
      selectionDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xffd9d9d9));
      selectionDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(0xffd9d9d9));
      selectionDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffd9d9d9));
      selectionDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
      return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
      view.setSelectionDrawable(selectionDrawable);
    }
  }

  /**
   * Gives each day that appears in eventDateKeys a solid colour background.
   */
  class EventDayDecorator implements DayViewDecorator {
    private final Drawable eventBackground = new ColorDrawable(0xffffe0b2);

    public EventDayDecorator() {
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
      // indexOf scans the whole key list for each day drawn; duplicate keys do not change the
      // result.
      int dateKey = toDateKey(day);
      return eventDateKeys.indexOf(dateKey) >= 0;
    }

    @Override
    public void decorate(DayViewFacade view) {
      view.setBackgroundDrawable(eventBackground);
    }
  }

  class TodoEventAdapter extends ClipAdapter {
    private List<TodoEventEntity> events;

    public TodoEventAdapter(Context context) {
      super(context);
    }

    private TodoEventEntity getEventAt(int position) {
      // Event rows start at position 2, so position 2 maps to events index 0.
      return events.get(position - 2);
    }

    private boolean hasNoEvents() {
      return events == null || events.size() <= 0;
    }


    public void reloadEvents() {
      // Snapshots selectedDay and its year bucket when called, so a later selection does not
      // change this run's filter.
      RxObservable.just(new Pair<CalendarDay, List<TodoEventEntity>>(selectedDay, eventsByDate.get(toMonthKey(selectedDay))))
              .observeOn(Schedulers.computation())
              .map(new Func1<Pair<CalendarDay, List<TodoEventEntity>>, List<TodoEventEntity>>() {
                @Override
                public List<TodoEventEntity> call(final Pair<CalendarDay, List<TodoEventEntity>> calendarDayListPair) {
                  final CalendarDay day = calendarDayListPair.first;
                  // Keeps events whose start and end keys enclose the selected day. Day 20240106
                  // matches an event from 20240105 to 20240107 but not one ending on 20240105.
                  Predicate<TodoEventEntity> filter = new Predicate<TodoEventEntity>() {
                    @Override
                    public boolean apply(TodoEventEntity input) {
                      if (input != null) {
                        int dateKey = toDateKey(day);
                        int begin = getBeginDateKey(input);
                        int end = getEndDateKey(input);
                        return dateKey >= begin && dateKey <= end;
                      }
                      return false;
                    }
                  };
                  // If the year has no bucket yet, the collection passed is null and Guava's
                  // filter throws. That reaches the error callback, which shows the placeholder.
                  Collection<TodoEventEntity> result = Collections2.filter(calendarDayListPair.second, filter);
                  // Copies the live filtered view into a plain list before it is handed to the
                  // main thread.
                  return Lists.newArrayList(result);
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<List<TodoEventEntity>>() {
                @Override
                public void call(List<TodoEventEntity> results) {
                  events = results;
                  notifyDataSetChanged();
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  events = null;
                  notifyDataSetChanged();
                }
              });
    }

    @Override
    public int getCount() {
      int count;
      // With no events there are three rows: spacer, date header and placeholder. Otherwise there
      // are 2 rows plus one per event, so 5 events give 7 rows.
      if (hasNoEvents()) {
        count = 3;
      } else {
        count = 2 + (events == null ? 0 : events.size());
      }
      return count;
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
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      // Only event rows are clickable; the spacer, header and placeholder rows are not.
      return hasNoEvents() ? false : position >= 2;
    }

    @Override
    public int getItemViewType(int position) {
      // Types 0 to 3 are spacer, date header, placeholder and event row. This matches the count of
      // 4 in getViewTypeCount, so a recycled view always has the cell class its branch casts to.
      int type;
      if (position == 0) {
        type = 0;
      } else if (position == 1) {
        type = 1;
      } else if (hasNoEvents()) {
        type = 2;
      } else {
        type = 3;
      }
      return type;
    }

    @Override
    public int getViewTypeCount() {
      return 4;
    }

    @Override
    public boolean isEmpty() {
      // Reports non-empty because the spacer and header rows exist even without events.
      return false;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
      View convertView = view;
      if (i == 0) {
        if (convertView == null) {
          convertView = new EmptyCell(context);
        }
        ((EmptyCell) convertView).setHeight(headerHeight);
      } else if (i == 1) {
        if (convertView == null) {
          convertView = new GreySectionCell(context);
        }
        String currentDate = dateFormat.format(selectedDay.getDate());
        ((GreySectionCell) convertView).setText(currentDate);
      } else if (hasNoEvents()) {
        if (convertView == null) {
          convertView = new TextInfoCell(context);
        }
        ((TextInfoCell) convertView).setText("无待办事项");
      } else {
        if (convertView == null) {
          convertView = new ToDoCell(context);
        }
        final ToDoCell todoCell = (ToDoCell) convertView;
        final TodoEventEntity event = getEventAt(i);

        todoCell.setTextAndValue(event, true);

        // Opens the event captured for this bind when the cell is clicked.
        RxViewAction.clickNoDouble(todoCell)
                .subscribe(new Action1<Object>() {
                  @Override
                  public void call(Object click) {
                    ActivityNavigator.openTodoEvent(context, event);
                  }
                });
      }
      return convertView;
    }
  }
}
