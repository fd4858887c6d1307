/*
 * Plain holder of a cache key, a force flag and an expiry of timeAmount, counted in timeUnit,
 * which is seconds unless changed.
 */
package com.welritor.rcp.http;

import java.util.concurrent.TimeUnit;

/**
 * Cache settings handed to a request; the queue caches nothing.
 */
public class CacheConfig {
    public String cacheKey;
    public boolean forceUpdate;
    public TimeUnit timeUnit = TimeUnit.SECONDS;
    public int timeAmount;

    public CacheConfig(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
