/*
 * Turns a session key into the Request.axd endpoint of that session's saved server.
 */
package com.welritor.erp.library.session;

import android.text.TextUtils;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

public class FacadeUrls {

    public static String resolveUrl(String sessionKey) {
        return lookupUrl(sessionKey);
    }

    private static String lookupUrl(String sessionKey) {
        String url = null;
        final FacadesEntity entity = SessionManager.getInstance().getFacade(sessionKey);
        if (entity != null) {
            String baseHost = entity.getUrl();
            // An entity with no url gives an empty string, because getUrl maps null to empty. A
            // host X gives X/Request.axd, and an unknown key gives null.
            url = TextUtils.isEmpty(baseHost) ? baseHost : String.format("%s/Request.axd", baseHost);
        }
        return url;
    }
}
