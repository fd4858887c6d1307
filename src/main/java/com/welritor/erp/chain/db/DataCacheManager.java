/*
 * Records and checks, per cache key, when a list was last stored, through one shared instance:
 * updateCache writes a DataCache row with the current time and a one-day validity, replacing any
 * older row of that key, and hasSafeCache loads that row and compares its age to the validity.
 */
package com.welritor.erp.chain.db;

import com.welritor.erp.chain.db.entity.DataCacheEntity;

/**
 * Remembers when each cached list (drug groups, drugs, diseases, by cache key) was last fetched,
 * so that the screens read the stored rows instead of asking the server again.
 */
public class DataCacheManager {
    /**
     * A fetched list counts as fresh for one day.
     */
    private static final int VALIDITY_SECONDS = 24 * 60 * 60;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DataCacheManager instance = new DataCacheManager();

    public static DataCacheManager getInstance() {
        return instance;
    }

    /**
     * Marks the list under key as fetched now; call after its rows were stored.
     */
    public void updateCache(String key) {
        DataCacheEntity entity = new DataCacheEntity();
        entity.setCacheKey(key);
        entity.setCacheUpdated(System.currentTimeMillis());
        entity.setCacheValidity(VALIDITY_SECONDS);
        MessagesStorage.getInstance().openWritableDb().getDataCacheDao().insertOrReplace(entity);
    }

    /**
     * True when the list under key was fetched within its validity; a clock set back makes it
     * stale.
     */
    public boolean hasSafeCache(String key) {
        DataCacheEntity entity = MessagesStorage.getInstance().openReadableDb().getDataCacheDao().load(key);
        if (entity == null) {
            return false;
        }
        long age = System.currentTimeMillis() - entity.getCacheUpdated();
        // The validity is in seconds and the timestamp in milliseconds, so the validity is scaled
        // by 1000L as a long. With 86400 seconds, an age of 86399999 ms is fresh and 86400000 ms
        // is stale.
        return age >= 0 && age < entity.getCacheValidity() * 1000L;
    }
}
