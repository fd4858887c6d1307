/*
 * Records, per permission name, whether its latest result granted it, in one synchronized shared
 * map.
 */
package com.hyphenate.chatuidemo.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the answers to the runtime permission requests the chat screens made.
 */
public class PermissionsManager {
    private static final PermissionsManager instance = new PermissionsManager();
    private final Map<String, Boolean> granted = new HashMap<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Pairs names and results by index, up to the shorter array: two names with one result
        // record only the first. A later answer overwrites an earlier one.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            granted.put(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
