/*
 * Keeps a local cache of the current task list in step with the server and lets screens read it
 * back. syncTaskList sends one getTaskList request with the session token. A good reply is
 * flattened into task entities on a computation thread, written to the TodayTaskCacheDao table on
 * an io thread, and announced with TODAY_TASK_UPDATED on the main thread. A transport error or an
 * ERROR field in the reply is logged and empties the cache instead, which posts the same
 * notification. getTodayTasks reads the whole table on an io thread, so listeners of that
 * notification can reload from it.
 */
package com.welritor.erp.chain.query;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.TodayTaskCacheDao;
import com.welritor.erp.chain.db.entity.CRMTaskDBEntity;
import com.welritor.erp.library.session.CloudProtocol;
import com.welritor.ui.AppUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskListQuery {

    /**
     * Returns at once; the outcome reaches callers only through the TODAY_TASK_UPDATED
     * notification or the log, since the method is void.
     */
    public static void syncTaskList() {
        Map<String, Object> requestParams = new HashMap<>();
        // The page size goes out as the integer 20; one request is made per sync and whatever
        // arrays the reply holds are cached.
        requestParams.put("PAGESIZE", 20);

        CloudProtocol loader = new CloudProtocol(ServerConfig.getServerUrl(), "handle", "getTaskList", requestParams);
        loader.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(loader, new XDelegate() {
            @Override
            public void run(JsonNode json, Exception error) {
                // Stays null on the success path, which returns early; it is set only from the
                // transport exception or from the reply's ERROR text.
                String errorMsg = null;

                if (error == null) {
                    // A reply carrying an ERROR key counts as a failure even though the request
                    // itself succeeded.
                    if (!json.has("ERROR")) {
                        RxObservable.just(json)
                                .observeOn(Schedulers.computation())
                                .map(new Func1<JsonNode, List<CRMTaskDBEntity>>() {
                                    @Override
                                    public List<CRMTaskDBEntity> call(JsonNode json) {
                                        List<CRMTaskDBEntity> entities = new ArrayList<>();
                                        // Sections are appended in a fixed order, so the list
                                        // holds org tasks first, then personal tasks, then
                                        // schedules. Each section is read only when its count key
                                        // is present, and its loop is bounded by the array's own
                                        // size rather than by that count.
                                        if (json != null && json.size() > 0) {
                                            if (json.has("orgTaskCount")) {
                                                int count = json.get("orgTaskCount").asInt();
                                                // If the count key is present but this array is
                                                // absent, taskJson is null and size() throws; the
                                                // exception reaches the error action below, so no
                                                // notification is posted.
                                                JsonNode taskJson = json.get("orgTasks");
                                                int size = taskJson.size();
                                                for (int index = 0; index < size; index++) {
                                                    CRMTaskDBEntity entity = new CRMTaskDBEntity(taskJson.get(index));
                                                    // ORG marks the organisation section; the personal
                                                    // and schedule sections are both tagged USER, so
                                                    // readers cannot tell those two apart by type.
                                                    entity.setType("ORG");
                                                    entities.add(entity);
                                                }
                                            }
                                            if (json.has("personalTaskCount")) {
                                                int count = json.get("personalTaskCount").asInt();
                                                JsonNode taskJson = json.get("personalTasks");
                                                int size = taskJson.size();
                                                for (int index = 0; index < size; index++) {
                                                    CRMTaskDBEntity entity = new CRMTaskDBEntity(taskJson.get(index));
                                                    entity.setType("USER");
                                                    entities.add(entity);
                                                }
                                            }
                                            if (json.has("count")) {
                                                int count = json.get("count").asInt();
                                                JsonNode scheduleJson = json.get("schedules");
                                                int size = scheduleJson.size();
                                                for (int index = 0; index < size; index++) {
                                                    CRMTaskDBEntity entity = new CRMTaskDBEntity(scheduleJson.get(index));
                                                    entity.setType("USER");
                                                    entities.add(entity);
                                                }
                                            }
                                        }

                                        return entities;
                                    }
                                }).observeOn(Schedulers.io())
                                .map(new Func1<List<CRMTaskDBEntity>, Boolean>() {
                                    @Override
                                    public Boolean call(List<CRMTaskDBEntity> taskEntities) {
                                        TodayTaskCacheDao taskCacheDao = MessagesStorage.getInstance().openWritableDb().getTodayTaskCacheDao();
                                        boolean result = false;
                                        // The cache is replaced whenever the reply was parsed, so an
                                        // empty result clears the previous rows and still posts.
                                        // Deleting before inserting drops tasks
                                        // that the server no longer returns.
                                        if (taskEntities != null) {
                                            taskCacheDao.deleteAll();
                                            taskCacheDao.insertOrReplaceInTx(taskEntities);

                                            result = true;
                                        }

                                        return result;
                                    }
                                }).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean result) {
                                        if (result) {
                                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.TODAY_TASK_UPDATED);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Any exception from parsing or from the database write
                                        // ends here. It is logged under this method's name, no
                                        // notification is posted, and the cache keeps whatever
                                        // state the write step had reached.
                                        AppUpdater.logException("TaskListQuery.syncTaskList()", throwable);
                                    }
                                });

                        return;
                    } else {
                        errorMsg = json.get("ERROR").asText();
                    }
                } else {
                    errorMsg = error.getMessage();
                }

                // An error with a null or empty message, such as an exception whose getMessage()
                // returns null, skips both the log and the clearing, so the old cache and its
                // readers stay as they were.
                if (!TextUtils.isEmpty(errorMsg)) {
                    AppUpdater.logError("TaskListQuery.syncTaskList()", errorMsg);

                    // Passing true posts TODAY_TASK_UPDATED after the delete, so screens reload
                    // and show an empty list rather than tasks from an earlier sync. This runs on
                    // the thread that invoked the delegate, not on the io scheduler.
                    clearTodayTaskCache(true);
                }
            }
        });
    }

    /**
     * Each subscription performs a fresh loadAll on the io scheduler and emits all cached rows as
     * one list, with no ordering applied.
     */
    public static final Observable<List<CRMTaskDBEntity>> getTodayTasks() {
        return RxObservable.create(new Observable.OnSubscribe<List<CRMTaskDBEntity>>() {
            @Override
            public void call(Subscriber<? super List<CRMTaskDBEntity>> subscriber) {
                TodayTaskCacheDao taskCacheDao = MessagesStorage.getInstance().openReadableDb().getTodayTaskCacheDao();
                subscriber.onNext(taskCacheDao.loadAll());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The dirty flag decides only whether listeners are told; the rows are deleted either way. The
     * one call in this class passes true.
     */
    private static void clearTodayTaskCache(boolean dirty) {
        TodayTaskCacheDao taskCacheDao = MessagesStorage.getInstance().openWritableDb().getTodayTaskCacheDao();
        taskCacheDao.deleteAll();

        if (dirty) {
            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.TODAY_TASK_UPDATED);
        }
    }
}
