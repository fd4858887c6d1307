package com.welritor.erp.chain.query;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.TodoEventDao;
import com.welritor.erp.chain.db.entity.TodoEventEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ToDoQuery {

    /**
     * Runs synchronously on the caller's thread; limit(1) keeps the result to a single row, and
     * null comes back when no event has this guid.
     */
    public static TodoEventEntity getTodoEventByGuid(String guid) {
        return MessagesStorage.getInstance().openReadableDb().getTodoDao().queryBuilder().where(TodoEventDao.Properties.Guid.eq(guid)).limit(1).unique();
    }

    /**
     * Emits the events whose begin-to-end range contains the current time, earliest begin first,
     * paired with how many there are.
     */
    public static final Observable<Pair<Integer, List<TodoEventEntity>>> getCurrentTodoEvents() {
        return RxObservable.create(new Observable.OnSubscribe<Pair<Integer, List<TodoEventEntity>>>() {
            @Override
            public void call(Subscriber<? super Pair<Integer, List<TodoEventEntity>>> subscriber) {
                TodoEventDao todoEventDao = MessagesStorage.getInstance().openReadableDb().getTodoDao();
                // The clock is read once per subscription, so every row is compared against the
                // same instant.
                long timeMillis = Calendar.getInstance().getTimeInMillis();

                // All non-status-3 rows are loaded and the time filter is then applied in memory;
                // the iterator allows removal while walking the list.
                List<TodoEventEntity> total = todoEventDao.queryBuilder().where(TodoEventDao.Properties.Status.notEq(3)).orderAsc(TodoEventDao.Properties.EventBeginDate).list();
                Iterator<TodoEventEntity> iterator = total.iterator();
                while (iterator.hasNext()) {
                    TodoEventEntity next = iterator.next();
                    long beginDate = next.getEventBeginDate();
                    long endDate = next.getEventEndDate();
                    // Both bounds are inclusive: with begin 1000 and end 2000, a current time of
                    // 2000 keeps the event and 2001 drops it.
                    if (timeMillis > endDate || timeMillis < beginDate) {
                        iterator.remove();
                    }
                }

                subscriber.onNext(new Pair<>(total.size(), total));
            }
        }).subscribeOn(Schedulers.io());
    }

    public static final Observable<List<TodoEventEntity>> getTodoEventsByDay(CalendarDay day) {
        return RxObservable.just(day)
                .observeOn(Schedulers.io())
                .map(new Func1<CalendarDay, List<TodoEventEntity>>() {
                    @Override
                    public List<TodoEventEntity> call(CalendarDay calendarDay) {
                        TodoEventDao todoEventDao = MessagesStorage.getInstance().openReadableDb().getTodoDao();
                        // Only the year of the given day is compared, so every non-status-3 event
                        // that begins in that year is returned, newest begin first.
                        return todoEventDao.queryBuilder().where(TodoEventDao.Properties.EventBeginYear.eq(calendarDay.getYear()), TodoEventDao.Properties.Status.notEq(3)).orderDesc(TodoEventDao.Properties.EventBeginDate).list();
                    }
                });
    }

    /**
     * Lets a caller learn that a sync has ended; it is called once per sync whether the sync wrote
     * rows, wrote nothing or failed.
     */
    public interface SyncCallback {
        void onFinished();
    }

    public static void syncTodoEvents(Context context) {
        syncTodoEvents(context, null);
    }

    public static void syncTodoEvents(Context context, final SyncCallback callback) {
        // The newest updated value in the table becomes LASTTIME; an empty table sends 0.
        TodoEventEntity entity = MessagesStorage.getInstance().openReadableDb().getTodoDao().queryBuilder().orderDesc(TodoEventDao.Properties.Updated).limit(1).unique();
        long lastTime = entity == null ? 0 : entity.updated;
        Map<String, Object> params = new HashMap<>();
        params.put("LASTTIME",lastTime);
        XProtocol loader = new XProtocol(ServerConfig.getServerUrl(),"handle","syncToDoEvent",params);
        loader.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(loader, new XDelegate() {
            @Override
            public void run(JsonNode json, Exception error) {
                // The reply is read as an array of events with no check for an ERROR key; a null
                // reply yields an empty list.
                if (error==null){
                    RxObservable.just(json)
                            .observeOn(Schedulers.io())
                            .map(new Func1<JsonNode, List<TodoEventEntity>>() {
                                @Override
                                public List<TodoEventEntity> call(JsonNode json) {
                                    List<TodoEventEntity> entities = new ArrayList<>();
                                    if (json != null) {
                                        int size = json.size();
                                        for (int i = 0; i < size; i++) {
                                            JsonNode jsonNode = json.get(i);
                                            entities.add(TodoEventEntity.jsonToEntity(jsonNode));
                                        }
                                    }
                                    return entities;
                                }
                            })
                            .observeOn(Schedulers.io())
                            .map(new Func1<List<TodoEventEntity>, Boolean>() {
                                @Override
                                public Boolean call(List<TodoEventEntity> todoEventEntities) {
                                    TodoEventDao todoDao = MessagesStorage.getInstance().openWritableDb().getTodoDao();
                                    boolean result = false;
                                    // An empty list writes nothing and posts nothing. Rows missing
                                    // from the reply are never deleted, so this table is merged
                                    // into rather than replaced, unlike the task cache.
                                    if (todoEventEntities != null && todoEventEntities.size() > 0) {
                                        // The whole batch is written in one transaction, replacing
                                        // any stored row that has the same key.
                                        todoDao.insertOrReplaceInTx(todoEventEntities);
                                        result = true;
                                    }
                                    return result;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    // On success the notification goes out first and the callback
                                    // follows, both on the main thread.
                                    if (result) {
                                        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.TODO_EVENTS_UPDATED);
                                    }
                                    if (callback != null) {
                                        callback.onFinished();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    // A parse or write failure is logged and still ends the sync
                                    // through the callback, so a waiting caller is not left
                                    // hanging.
                                    FileLog.e("ToDoQuery.syncTodoEvent", error);
                                    if (callback != null) {
                                        callback.onFinished();
                                    }
                                }
                            });
                }else{
                    // On a transport error the callback runs directly on the thread that invoked
                    // the delegate, not on the main thread.
                    FileLog.e("ToDoQuery.syncTodoEvent", error);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
        });
    }

    /**
     * Emits the number of today's non-status-3 events together with the two that begin earliest,
     * so the count can exceed the list size, as in (5, first two events).
     */
    public static final Observable<Pair<Integer, List<TodoEventEntity>>> getTodayTodoEvents() {
        return RxObservable.create(new Observable.OnSubscribe<Pair<Integer, List<TodoEventEntity>>>() {
            @Override
            public void call(Subscriber<? super Pair<Integer, List<TodoEventEntity>>> subscriber) {
                TodoEventDao todoEventDao = MessagesStorage.getInstance().openReadableDb().getTodoDao();
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH counts from 0, hence the +1 to match stored months: March gives 2
                // and is compared as 3. This count covers every matching row.
                int total = (int) todoEventDao.queryBuilder().where(TodoEventDao.Properties.EventBeginYear.eq(calendar.get(Calendar.YEAR)), TodoEventDao.Properties.EventBeginMonth.eq(calendar.get(Calendar.MONTH) + 1), TodoEventDao.Properties.EventBeginDay.eq(calendar.get(Calendar.DAY_OF_MONTH)), TodoEventDao.Properties.Status.notEq(3)).orderDesc(TodoEventDao.Properties.EventBeginDate).count();
                // limit(2) keeps only the two earliest events for display.
                List<TodoEventEntity> events = todoEventDao.queryBuilder().where(TodoEventDao.Properties.EventBeginYear.eq(calendar.get(Calendar.YEAR)), TodoEventDao.Properties.EventBeginMonth.eq(calendar.get(Calendar.MONTH) + 1), TodoEventDao.Properties.EventBeginDay.eq(calendar.get(Calendar.DAY_OF_MONTH)), TodoEventDao.Properties.Status.notEq(3)).orderAsc(TodoEventDao.Properties.EventBeginDate).limit(2).list();
                subscriber.onNext(new Pair<Integer, List<TodoEventEntity>>(total, events));
            }
        }).subscribeOn(Schedulers.io());
    }
}
