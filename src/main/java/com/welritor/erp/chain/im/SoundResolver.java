/*
 * Maps a message func code to a raw sound resource through one lazily created shared instance.
 */
package com.welritor.erp.chain.im;

import android.text.TextUtils;

import com.welritor.erp.chain.R;

import java.util.HashMap;

public class SoundResolver {

    private final HashMap<String, Integer> resIds = new HashMap<>();
    private static volatile SoundResolver instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when threads
     * call this at the same time.
     */
    public static SoundResolver getInstance() {
        SoundResolver localInstance = instance;
        if (localInstance == null) {
            synchronized (SoundResolver.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SoundResolver();
                }
            }
        }
        return localInstance;
    }

    /**
     * One fixed func code maps to the new-order sound; other codes are looked up in resIds, and 0
     * means no sound.
     */
    public int getResId(String func) {
        if (TextUtils.equals(func, "ly20jp_002")) {
            return R.raw.new_order;
        }
        Integer resId = resIds.get(func);
        return resId == null ? 0 : resId;
    }
}
