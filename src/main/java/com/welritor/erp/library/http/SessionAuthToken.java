/*
 * Supplies the auth token for a facade's requests by looking up that facade's session in
 * SessionManager on every call. A token stored by a later login is therefore picked up without
 * rebuilding this object.
 */
package com.welritor.erp.library.http;

import android.content.Context;

import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.rcp.http.IRequestToken;

import java.lang.ref.WeakReference;

public class SessionAuthToken implements IRequestToken {
    private WeakReference<Context> contextRef;
    /**
     * Holds a facade name, which getSession resolves to a session through the facade's md5.
     */
    private String sessionKey;

    public SessionAuthToken(Context context, String sessionKey) {
        this.contextRef = new WeakReference<>(context);
        this.sessionKey = sessionKey;
    }

    public static SessionAuthToken create(Context context, String facadeName) {
        return new SessionAuthToken(context, facadeName);
    }

    @Override
    public String getAuthToken() {
        SessionEntity entity = SessionManager.getInstance().getSession(sessionKey);
        // Null when either the facade or its session is missing.
        return entity == null ? null : entity.getToken();
    }
}
