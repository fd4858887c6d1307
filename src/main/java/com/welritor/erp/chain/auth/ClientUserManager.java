/*
 * Keeps the signed-in client user both in a private SharedPreferences file named "client_user" and
 * in static fields shared by all callers. saveUser serialises the user and stores it
 * Base64-encoded together with an update time and a check value. It then updates the static fields
 * and posts USER_SAVED. restoreUser, which the constructor runs, reads these values back and
 * accepts them only when the stored check value equals one recomputed from the user id and update
 * time. A mismatch wipes the file and leaves an empty user in memory. Reads and writes of the
 * stored user happen under one static lock.
 */
package com.welritor.erp.chain.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.helper.MD5Helper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.model.ClientUserEntity;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ClientUserManager {
    private static final Object LOCK = new Object();
    private static volatile ClientUserManager instance = null;

    /**
     * Static, so every caller of the singleton shares it; written only by saveUser and restoreUser
     * under the lock.
     */
    private static long updateTime;
    private static ClientUserEntity currentUser;

    ClientUserManager() {
        restoreUser();
    }

    public static ClientUserManager getInstance() {
        ClientUserManager localInstance = instance;
        if (localInstance == null) {
            synchronized (ClientUserManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ClientUserManager();
                }
            }
        }
        return localInstance;
    }

    // 按键名倒序拼接 UserId 与 UpdateTime，取 MD5 (Base64) 作为本地用户数据的校验值
    private String computeToken(long updateTime, ClientUserEntity user) {
        String token;
        Map<String, String> attr = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        // A null user hashes with an empty UserId, so the check value can still be computed for an
        // empty entity.
        attr.put("UserId", user == null ? "" : user.userId);
        attr.put("UpdateTime", String.valueOf(updateTime));
        StringBuilder temp = new StringBuilder();
        for (Map.Entry<String, String> item : attr.entrySet()) {
            temp.append(String.format("%s=%s&", item.getKey(), item.getValue()));
        }
        String tempStr = temp.toString();
        // Removes the trailing separator: with user id "42" and update time 1000, the reversed key
        // order gives the hashed text "UserId=42&UpdateTime=1000".
        tempStr = tempStr.endsWith("&") ? tempStr.substring(0, tempStr.length() - 1) : tempStr;
        token = MD5Helper.createMD5Base64Str(tempStr);
        return token;
    }

    public static ClientUserEntity getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    /**
     * Delegates to CompanyPrefs, which reads the default preferences, not the "client_user" file.
     */
    public static final String getUserPrimaryValue() {
        return CompanyPrefs.getUserPrimaryValue();
    }

    public boolean saveUser(long updateTime, Map<String, String> colValue) {
        synchronized (LOCK) {
            SharedPreferences preferences = ApplicationLoader.applicationContext
                    .getSharedPreferences("client_user", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            boolean result;
            ClientUserEntity user;
            // A null or empty column map means clearing: every key in the file is removed and the
            // in-memory user becomes an entity built from null.
            if (colValue != null && colValue.size() > 0) {
                user = new ClientUserEntity(colValue);
                String value = Base64.encodeToString(SerializedData.getInstance().toBytes(user, ClientUserEntity.class), Base64.DEFAULT);
                String token = computeToken(updateTime, user);
                editor.putLong("update", updateTime);
                editor.putString("token", token);
                editor.putString("user", value);
                result = editor.commit();
            } else {
                editor.clear();
                user = new ClientUserEntity(null);
                result = editor.commit();
            }
            // The static fields and the notification change only after a successful commit, so
            // memory matches what was written to disk.
            if (result) {
                ClientUserManager.updateTime = updateTime;
                ClientUserManager.currentUser = user;
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.USER_SAVED);
            }
            return result;
        }
    }

    /**
     * Returns the first element of the "app_server" facade's token pair, or null when the facade
     * or the pair is absent.
     */
    public String getSessionToken() {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("app_server");
        String token = null;
        if (facadesEntity != null) {
            Pair<String, String> sessionPair = facadesEntity.handleToken();
            if (sessionPair != null) {
                token = sessionPair.first;
            }
        }
        return token;
    }

    /**
     * Clears through saveUser with update time 0 and no columns.
     */
    public void clearUser() {
        saveUser(0, null);
    }

    public void restoreUser() {
        synchronized (LOCK) {
            SharedPreferences preferences = ApplicationLoader.applicationContext
                    .getSharedPreferences("client_user", Activity.MODE_PRIVATE);
            ClientUserManager.updateTime = preferences.getLong("update", 0);
            String token = preferences.getString("token", "");
            String value = preferences.getString("user", "");
            // An absent "user" key gives an empty string, which decodes to no bytes, so an empty
            // entity is used instead.
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            if (data != null && data.length > 0) {
                ClientUserManager.currentUser = SerializedData.getInstance().toEntity(data, ClientUserEntity.class);
            } else {
                ClientUserManager.currentUser = new ClientUserEntity(null);
            }
            String computK = computeToken(updateTime, currentUser);
            // Any mismatch resets both static fields and clears the file, so data whose check
            // value does not fit its user id and update time is never kept.
            if (TextUtils.equals(token, computK)) {
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.USER_RESTORED);
            } else {
                ClientUserManager.updateTime = 0;
                ClientUserManager.currentUser = new ClientUserEntity(null);
                preferences.edit().clear().commit();
            }
        }

    }


}
