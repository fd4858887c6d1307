// Stand-in for EaseUI (not served): memory cache of decoded chat images.
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

public class EaseImageCache {
    private static final EaseImageCache instance = new EaseImageCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static EaseImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        // A null key answers null here without reaching LruCache, whose get and put throw on a
        // null key.
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
