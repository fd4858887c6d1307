/*
 * Keeps system profile entries in memory as a group-to-key-to-entity map loaded from
 * MessagesStorage, and refreshes them from the server. sync sends the stored last update time and
 * parses the JSON array reply on the computation scheduler. It then, on the io scheduler, writes
 * the entities to storage and calls reload on the singleton before reporting to the callback.
 * reload and getProfile share profileCache under its own monitor, so a lookup sees either the old
 * cache or the fully rebuilt one. The first getInstance call builds the cache from storage in the
 * constructor.
 */
package com.welritor.erp.chain.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.SystemProfileEntity;
import com.welritor.ui.AppUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SystemProfileController {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SystemProfileController instance = null;
    /**
     * Outer key is the entity group, inner key its key; every access is synchronized on this map.
     */
    private final HashMap<String, HashMap<String, SystemProfileEntity>> profileCache = new HashMap<>();

    private SystemProfileController() {
        reload();
    }

    public static SystemProfileController getInstance() {
        // Copying the volatile field into a local keeps the fast path to one volatile read once
        // the instance exists.
        SystemProfileController localInstance = instance;
        if (localInstance == null) {
            synchronized (SystemProfileController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SystemProfileController();
                }
            }
        }
        return localInstance;
    }

    public static void sync(final SyncCallback callback) {
        // The stored last update time goes to the server as LASTTIME, and the request also carries
        // the current token.
        long upTime = MessagesStorage.getInstance().getSystemProfileUpTime();
        Map<String, Object> meta = new HashMap<>();
        meta.put("LASTTIME", upTime);
        XProtocol request = new XProtocol(ServerConfig.getServerUrl(), "handle", "syncSysConfig", meta)
                .withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(request, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception ex) {
                if (ex == null) {
                    RxObservable.just(response).observeOn(Schedulers.computation()).map(new Func1<JsonNode, List<SystemProfileEntity>>() {
                        @Override
                        public List<SystemProfileEntity> call(JsonNode jsonNode) {
                            List<SystemProfileEntity> entities = new ArrayList<SystemProfileEntity>();
                            // A null response yields an empty list; each element of the array
                            // becomes one entity.
                            int count = jsonNode == null ? 0 : jsonNode.size();
                            for (int i = 0; i < count; i++) {
                                entities.add(new SystemProfileEntity(jsonNode.get(i)));
                            }
                            return entities;
                        }
                    }).observeOn(Schedulers.io()).subscribe(new Action1<List<SystemProfileEntity>>() {
                        @Override
                        public void call(List<SystemProfileEntity> systemProfileEntities) {
                            // An empty reply skips the storage write and the reload but still
                            // reports success.
                            if (systemProfileEntities != null && systemProfileEntities.size() > 0) {
                                MessagesStorage.getInstance().updateSysytemProfileDB(systemProfileEntities);
                                SystemProfileController.getInstance().reload();
                            }
                            callback.onSyncResult(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onSyncResult(false);
                        }
                    });
                } else {
                    // A request error is only logged in this branch.
                    AppUpdater.logError("SystemProfileController.sync", ex.getMessage());
                }
            }
        });
    }

    /**
     * Returns null when the group or the key is absent; the lookup holds the cache lock so it
     * never interleaves with a reload.
     */
    public SystemProfileEntity getProfile(String group, String key) {
        synchronized (profileCache) {
            if (profileCache.containsKey(group)) {
                HashMap<String, SystemProfileEntity> map = profileCache.get(group);
                if (map != null && map.containsKey(key)) {
                    return map.get(key);
                }
            }
        }
        return null;
    }

    public void reload() {
        // load profile 2 memory
        List<SystemProfileEntity> all = MessagesStorage.getInstance().loadSystemProfileData();
        synchronized (profileCache) {
            profileCache.clear();
            if (all != null && all.size() > 0) {
                SystemProfileEntity entity;
                for (int i = 0; i < all.size(); i++) {
                    entity = all.get(i);
                    HashMap<String, SystemProfileEntity> map = profileCache.get(entity.getGroup());
                    if (map == null) {
                        map = new HashMap<>();
                        profileCache.put(entity.getGroup(), map);
                    }
                    // When two entities share a group and key, the later one in the loaded list
                    // replaces the earlier.
                    map.put(entity.getKey(), entity);
                }
            }
        }
    }

    /**
     * sync calls onSyncResult on an io scheduler thread, not on the main thread.
     */
    public interface SyncCallback {
        void onSyncResult(boolean success);
    }
}
