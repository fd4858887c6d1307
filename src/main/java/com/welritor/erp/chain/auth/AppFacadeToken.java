/*
 * Builds and caches the request token for the "app_server" facade as a lazily created singleton.
 * refreshToken joins several fields with "|@" separators: the company code, the facade's token
 * pair, the app version and an MD5 of the signing certificate's SHA-1 fingerprint. It then
 * Base64-encodes the text and passes it through AuthHeaderCache.wrap. invalidate clears the token
 * and sets a flag, and the next getToken call rebuilds it. Token writes run under one shared lock,
 * so a refresh and an invalidate never interleave.
 */
package com.welritor.erp.chain.auth;

import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.helper.Base64Helper;
import com.welritor.android.helper.MD5Helper;
import com.welritor.android.log.FileLog;
import com.welritor.android.utils.APKUtils;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.ui.AppUpdater;

public class AppFacadeToken {
    /**
     * Guards token building and invalidation; it is separate from the class monitor used when the
     * instance is created.
     */
    private static final Object LOCK = new Object();
    private static volatile AppFacadeToken instance = null;

    private String token;

    /**
     * Set by invalidate and cleared by getToken once the token has been rebuilt.
     */
    private boolean invalidated = false;

    AppFacadeToken() {
        refreshToken();
    }

    /**
     * Double-checked creation: the volatile field is read once into a local, then read again under
     * the class lock, so only one thread constructs the instance.
     */
    public static AppFacadeToken getInstance() {
        AppFacadeToken localInstance = instance;
        if (localInstance == null) {
            synchronized (AppFacadeToken.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppFacadeToken();
                    instance.refreshToken();
                }
            }
        }
        return localInstance;
    }

    /**
     * 格式：companyCode|@pair.first|@pair.second|@appVersion|@sign，Base64 编码后再包装
     */
    public void refreshToken() {
        synchronized (LOCK) {
            // Cleared first so that, when no "app_server" facade exists, the token stays null
            // instead of keeping an older value.
            this.token = null;
            FacadesEntity entity = SessionManager.getInstance().getFacade("app_server");
            if (entity != null) {
                StringBuilder content = new StringBuilder();
                String company = AuthPreferences.getCompanyCode();
                content.append(company);
                Pair<String, String> pair = entity.handleToken();
                // Only a pair with both parts non-empty adds the version and signature fields;
                // otherwise the content is the company code plus two empty fields, e.g. "C01|@|@".
                if (pair != null && !TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                    content.append("|@");
                    content.append(pair.first);
                    content.append("|@");
                    content.append(pair.second);
                    content.append("|@");
                    String appVersion;
                    try {
                        appVersion = APKUtils.getAppVersion(ApplicationLoader.applicationContext);
                    } catch (Exception e) {
                        // A failed version lookup leaves an empty field, so the separator count
                        // stays the same.
                        appVersion = "";
                        FileLog.e(e);
                    }
                    content.append(appVersion);
                    content.append("|@");
                    String sign;
                    try {
                        sign = MD5Helper.createMD5(APKUtils.getCertificateSHA1Fingerprint(ApplicationLoader.applicationContext));
                    } catch (Exception e) {
                        sign = "";
                        AppUpdater.log("AppFacadeToken.init()", e);
                    }
                    content.append(sign);
                } else {
                    content.append("|@");
                    content.append("");
                    content.append("|@");
                    content.append("");
                }
                this.token = Base64Helper.createBase64Str(content.toString());
                this.token = AuthHeaderCache.wrap(this.token);
            }
        }
    }

    public void invalidate() {
        synchronized (LOCK) {
            this.invalidated = true;
            this.token = null;
        }
    }


    /**
     * Returns null while no facade exists; after invalidate, it rebuilds once before returning.
     */
    public String getToken() {
        if (invalidated) {
            refreshToken();
            invalidated = false;
        }
        return token;
    }
}
