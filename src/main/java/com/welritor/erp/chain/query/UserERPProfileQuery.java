/*
 * Fetches the signed-in user's profile and stores two things from one reply: the profile as
 * key-value rows and the user info config as a single app-config row. queryUserInfo sends
 * getUserInfoFromPhone with only the session token. On a reply without ERROR it starts two
 * independent chains. Each chain parses on a computation thread, replaces its table on an io
 * thread, and posts USER_PROFILE_UPDATED on the main thread when it stored something, so one query
 * can post that notification twice. getUserProfile and getUserInfoConfig read the stored rows back
 * on the io scheduler.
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
import com.welritor.erp.chain.db.dao.AppConfigDao;
import com.welritor.erp.chain.db.dao.UserERPProfileDao;
import com.welritor.erp.chain.db.entity.AppConfigEntity;
import com.welritor.erp.chain.db.entity.KeyValueEntity;
import com.welritor.ui.AppUpdater;

import java.util.ArrayList;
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

public class UserERPProfileQuery {

    /**
     * Held only while queryUserInfo builds and subscribes the profile chain; that chain's parsing
     * and database steps run later on scheduler threads, outside the lock.
     */
    private static final Object lock = new Object();

    /**
     * Emits every stored profile row in one list, in whatever order the query returns them.
     */
    public static Observable<List<KeyValueEntity>> getUserProfile() {
        return RxObservable.create(new Observable.OnSubscribe<List<KeyValueEntity>>() {
            @Override
            public void call(Subscriber<? super List<KeyValueEntity>> subscriber) {
                UserERPProfileDao userERPProfileDao = MessagesStorage.getInstance().openReadableDb().getUserERPProfileDao();
                subscriber.onNext(userERPProfileDao.queryBuilder().list());
            }
        }).subscribeOn(Schedulers.io());
    }

    public static void queryUserInfo() {
        Map<String, Object> requestParams = new HashMap<>();
        // The request map stays empty; the token added next is the only user-specific value sent.
        XProtocol loader = new XProtocol(ServerConfig.getServerUrl(), "handle", "getUserInfoFromPhone", requestParams);
        loader.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(loader, new XDelegate() {
            @Override
            public void run(JsonNode json, Exception error) {
                if (error == null) {
                    // A reply with an ERROR key is dropped without logging, and both tables keep
                    // their rows.
                    if (!json.has("ERROR")) {
                        //query user infomation
                        synchronized (lock) {
                            RxObservable.just(json)
                                    .observeOn(Schedulers.computation())
                                    .map(new Func1<JsonNode, List<KeyValueEntity>>() {
                                        @Override
                                        public List<KeyValueEntity> call(JsonNode json) {
                                            List<KeyValueEntity> entities = new ArrayList<>();
                                            // Only the first element of DATA is used, and each of
                                            // its fields becomes one row: DATA [{"A":1,"B":2}]
                                            // gives two entities, one per key. A missing or empty
                                            // DATA gives an empty list.
                                            JsonNode dataJson = json.get("DATA");
                                            if (dataJson != null && dataJson.size() > 0) {
                                                JsonNode item = dataJson.get(0);
                                                Iterator<String> it = item.fieldNames();
                                                while (it.hasNext()) {
                                                    String key = it.next();
                                                    entities.add(KeyValueEntity.fromJson(item, key));
                                                }
                                            }
                                            return entities;
                                        }
                                    }).observeOn(Schedulers.io())
                                    .map(new Func1<List<KeyValueEntity>, Boolean>() {
                                        @Override
                                        public Boolean call(List<KeyValueEntity> entities) {
                                            UserERPProfileDao userERPProfileDao = MessagesStorage.getInstance().openWritableDb().getUserERPProfileDao();
                                            // The delete runs before the empty check, so an empty
                                            // list clears the profile table and posts nothing.
                                            userERPProfileDao.deleteAll();
                                            boolean result = false;
                                            if (entities != null && entities.size() > 0) {
                                                userERPProfileDao.insertOrReplaceInTx(entities);
                                                result = true;
                                            }
                                            return result;
                                        }
                                    }).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean result) {
                                            if (result) {
                                                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.USER_PROFILE_UPDATED);
                                            }
                                        }
                                    });
                        }
                        //query app config
                        RxObservable.just(json)
                                .observeOn(Schedulers.computation())
                                .map(new Func1<JsonNode, AppConfigEntity>() {
                                    @Override
                                    public AppConfigEntity call(JsonNode json) {
                                        AppConfigEntity entity = null;
                                        // Any non-empty reply produces a config row. path yields a
                                        // missing node rather than null, so an absent FORMAT still
                                        // produces a row instead of throwing.
                                        if (json != null && json.size() > 0) {
                                            entity = new AppConfigEntity();
                                            String format = json.path("FORMAT").asText();
                                            // getUserInfoConfig finds this row by its USER type,
                                            // so the type must stay in step with that lookup.
                                            entity.setKey("user_info_config");
                                            entity.setValue(format);
                                            entity.setName("");
                                            entity.setType("USER");
                                        }
                                        return entity;
                                    }
                                }).observeOn(Schedulers.io())
                                .map(new Func1<AppConfigEntity, Boolean>() {
                                    @Override
                                    public Boolean call(AppConfigEntity entity) {
                                        AppConfigDao appConfigDao = MessagesStorage.getInstance().openWritableDb().getAppConfigDao();
                                        // Every config row is deleted, whatever its type, so after
                                        // this step the table holds at most this one row.
                                        appConfigDao.deleteAll();
                                        boolean result = false;
                                        // A null entity, from an empty reply, leaves the table
                                        // empty and posts nothing.
                                        if (entity != null) {
                                            appConfigDao.insertOrReplaceInTx(entity);
                                            result = true;
                                        }
                                        return result;
                                    }
                                }).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean result) {
                                        if (result) {
                                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.USER_PROFILE_UPDATED);
                                        }
                                    }
                                });
                    }
                } else {
                    // Transport errors are logged and both tables are left as they were.
                    AppUpdater.logException("UserERPProfileQuery.queryUserInfo()", error);
                }
            }
        });
    }

    /**
     * Looks the config row up by type USER on the io scheduler. Because queryUserInfo's config
     * step keeps at most one row in the table, unique matches at most one.
     */
    public static Observable<AppConfigEntity> getUserInfoConfig() {
        return RxObservable.create(new Observable.OnSubscribe<AppConfigEntity>() {
            @Override
            public void call(Subscriber<? super AppConfigEntity> subscriber) {
                AppConfigDao appConfigDao = MessagesStorage.getInstance().openReadableDb().getAppConfigDao();

                subscriber.onNext(appConfigDao.queryBuilder().where(AppConfigDao.Properties.Type.eq("USER")).unique());
            }
        }).subscribeOn(Schedulers.io());
    }
}
