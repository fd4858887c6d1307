/*
 * Plain holder for a cache key, a long update value and an int validity value. Nothing here
 * compares the update and validity values, so any expiry check is left to whoever reads these
 * fields.
 */
package com.welritor.erp.chain.db.entity;

public class DataCacheEntity {
    private String cacheKey;
    private long cacheUpdated;
    private int cacheValidity;

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheUpdated() {
        return cacheUpdated;
    }

    public int getCacheValidity() {
        return cacheValidity;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheUpdated(long cacheUpdated) {
        this.cacheUpdated = cacheUpdated;
    }

    public void setCacheValidity(int cacheValidity) {
        this.cacheValidity = cacheValidity;
    }
}
