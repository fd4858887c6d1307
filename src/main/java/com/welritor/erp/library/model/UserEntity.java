/*
 * Immutable user record. The id comes from the token of the "app_server" session facade, while the
 * nick and avatar URL come from the given map and stay null when the map is null or empty.
 */
package com.welritor.erp.library.model;

import com.welritor.erp.library.http.SessionManager;

import java.util.Map;

public class UserEntity {
    public final String nick;
    public final String userId;
    public final String avatarUrl;

    public UserEntity(Map<String, String> results) {
        userId = SessionManager.getInstance().getFacade("app_server").handleToken().first;
        if (results != null && results.size() > 0) {
            avatarUrl = results.get("AVATARURL");
            nick = results.get("USERNICK");
        } else {
            avatarUrl = null;
            nick = null;
        }
    }
}
