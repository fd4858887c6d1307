/*
 * Lazily created singleton, using double-checked locking on a volatile field. Its getServerUrl
 * returns the SessionManager token stored for a session key.
 */
package com.welritor.erp.library.session;

import android.text.TextUtils;

import com.welritor.erp.library.http.SessionManager;

public class FacadeRequestHelper {

    private static volatile FacadeRequestHelper instance = null;

    public static FacadeRequestHelper getInstance() {
        FacadeRequestHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (FacadeRequestHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FacadeRequestHelper();
                }
            }
        }
        return localInstance;
    }

    FacadeRequestHelper() {
    }

    /**
     * A null or empty key returns null without asking SessionManager.
     */
    public String getServerUrl(String sessionKey) {
        return TextUtils.isEmpty(sessionKey) ? null : SessionManager.getInstance().getToken(sessionKey);
    }

}
