/*
 * Keeps today's actions in local storage in step with the server and exposes them as observables.
 * The sync sends the last stored time and parses the returned array on a computation thread. It
 * writes the result on an io thread and, when anything was written, posts TODAY_ACTION_UPDATED on
 * the main thread. Listeners can then reread storage through the observe methods. Network and
 * pipeline failures are logged through AppUpdater rather than thrown.
 */
package com.welritor.erp.chain.query;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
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

public class ActionQuery {

    /**
     * Returns at once; the work finishes in the XDelegate callback. A reply carrying an ERROR
     * field is dropped without logging.
     */
    public static void syncTodayActionData() {
        Map<String, Object> params = new HashMap<>();
        // The stored last time is unboxed to a primitive long and sent as LASTTIME.
        params.put("LASTTIME", MessagesStorage.getInstance().getTodayActionLastTime().longValue());

        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl2(), "handle", "GetActivity", params);
        // The token is read when the request is built, so a later token change affects only later
        // calls.
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode r, Exception e) {
                if (e == null) {
                    if (!r.has("ERROR")) {
                        RxObservable.just(r)
                                .observeOn(Schedulers.computation())
                                .map(new Func1<JsonNode, List<TodayActionEntity>>() {
                                    @Override
                                    public List<TodayActionEntity> call(JsonNode node) {
                                        List<TodayActionEntity> entities = new ArrayList<>();
                                        // The reply is read as an array. Each element must hold
                                        // all six fields, because get returns null for a missing
                                        // one. The resulting exception ends the chain in the error
                                        // handler, so nothing from that reply is stored.
                                        for (int ii = 0; ii < node.size(); ii++) {
                                            TodayActionEntity item = new TodayActionEntity();
                                            JsonNode actionNode = node.get(ii);
                                            item.setGuid(actionNode.get("GUID").asText());
                                            item.setTitle(actionNode.get("TITLE").asText());
                                            item.setCaption(actionNode.get("CAPTION").asText());
                                            item.setState(actionNode.get("STATE").asText());
                                            item.setPicter(actionNode.get("PICTURE").asText());
                                            // Jackson's asLong gives 0 for a value it cannot
                                            // convert.
                                            item.setUpdated(actionNode.get("UPDATED").asLong());

                                            entities.add(item);
                                        }
                                        return entities;
                                    }
                                })
                                .observeOn(Schedulers.io())
                                .map(new Func1<List<TodayActionEntity>, Boolean>() {
                                    @Override
                                    public Boolean call(List<TodayActionEntity> entityList) {
                                        // An empty reply writes nothing and returns false, so no
                                        // notification is posted.
                                        if (entityList != null && entityList.size() > 0) {
                                            MessagesStorage.getInstance().insertOrUpdateTodayActionData(entityList);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            // Posted on the main thread only after a successful
                                            // write, so observers rereading storage see the new
                                            // rows.
                                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.TODAY_ACTION_UPDATED);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Parse and storage errors arrive here and are wrapped in
                                        // an Exception for logging.
                                        AppUpdater.logError("ActionQuery.syncTodayActionData()", new Exception(throwable));
                                    }
                                });
                    }
                } else {
                    // Transport errors are logged, and the response node is not inspected.
                    AppUpdater.logError("ActionQuery.syncTodayActionData()", e);
                }
            }
        });
    }

    /**
     * Each subscription reads the newest stored action afresh on an io thread and emits that
     * single value.
     */
    public static final Observable<TodayActionEntity> observeNewestTodayAction() {
        return RxObservable.create(new Observable.OnSubscribe<TodayActionEntity>() {
            @Override
            public void call(Subscriber<? super TodayActionEntity> subscriber) {
                TodayActionEntity todayAction = MessagesStorage.getInstance().getNewestTodayActionData();
                subscriber.onNext(todayAction);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the full stored list once per subscription, read on an io thread; subscribers choose
     * their own observeOn scheduler.
     */
    public static final Observable<List<TodayActionEntity>> observeTodayActions() {
        return RxObservable.create(new Observable.OnSubscribe<List<TodayActionEntity>>() {
            @Override
            public void call(Subscriber<? super List<TodayActionEntity>> subscriber) {
                subscriber.onNext(MessagesStorage.getInstance().loadAllTodayActionData());
            }
        }).subscribeOn(Schedulers.io());
    }

}
