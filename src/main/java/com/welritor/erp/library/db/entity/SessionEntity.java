/*
 * Holds a stored login session: key, token, update stamp and the parsed LoginInfo. The LoginInfo
 * is turned into bytes through SerializedData when read for storage, and rebuilt from bytes when
 * set.
 */
package com.welritor.erp.library.db.entity;

import com.welritor.android.io.SerializedData;

import java.util.HashMap;

public class SessionEntity {

    private String key;
    private String token;
    private long updated;
    private LoginInfo userInfo;

    public String getKey() {
        return key;
    }

    public LoginInfo getLoginInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public long getUpdated() {
        return updated;
    }

    public byte[] getUserInfo() {
        return SerializedData.getInstance().toBytes(userInfo, LoginInfo.class);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setUserInfo(byte[] userInfo) {
        this.userInfo = SerializedData.getInstance().toEntity(userInfo, LoginInfo.class);
    }

    /**
     * Replaces the login info from a raw result map and makes its UserGuid the session token. The
     * token is therefore null when the map was null or empty.
     */
    public void updateLoginInfo(HashMap<String, Object> data) {
        userInfo = new LoginInfo(data);
        setToken(userInfo.UserGuid);
    }

}
