/*
 * Builds the ERP authentication header from the stored company code, the facade's token pair, the
 * app version and the signing certificate's SHA-1 fingerprint, then Base64-encodes it and adds the
 * "@@" prefix. A lazily created singleton caches the header built for "app_server". invalidate
 * marks the cache stale and clears it, and the next getHeader rebuilds it through reload.
 * AuthPreferences.resetAuth calls invalidate after dropping the facade, and syncDeviceAuth sends
 * the value getHeader returns.
 */
package com.welritor.erp.library.config;

import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.helper.Base64Helper;
import com.welritor.android.log.FileLog;
import com.welritor.android.utils.APKUtils;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

/**
 * ERP 鉴权头的缓存。
 */
public class AuthHeaderCache {

    /**
     * The field is volatile so that the double-checked locking in getInstance gives other threads
     * a fully constructed instance.
     */
    private static volatile AuthHeaderCache instance = null;

    private String cachedHeader;

    /**
     * 置为 true 后，下一次 getHeader() 会重新构建鉴权头。
     */
    private boolean headerStale = false;

    AuthHeaderCache() {
        reload();
    }

    public static AuthHeaderCache getInstance() {
        if (instance == null) {
            synchronized (AuthHeaderCache.class) {
                if (instance == null) {
                    instance = new AuthHeaderCache();
                    instance.reload();
                }
            }
        }
        return instance;
    }

    public static boolean isWrapped(String header) {
        return !TextUtils.isEmpty(header) && header.startsWith("@@");
    }

    /**
     * 为非空字符串加上 "@@" 前缀
     */
    public static String wrap(String header) {
        if (TextUtils.isEmpty(header)) {
            return header;
        }
        return "@@" + header;
    }

    /**
     * 构建ERP鉴权头
     * <br/>
     * {企业编码|@Token第一项|@Token第二项|@版本号|@证书SHA1指纹}，经Base64编码后加上 "@@" 前缀
     *
     * @return 鉴权头，找不到对应服务时为空字符串
     */
    public static final String buildAuthHeader(String erpFacadeId) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(erpFacadeId);
        if (facadesEntity == null) {
            return "";
        }
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append(AuthPreferences.getCompanyCode());

        Pair<String, String> tokenHash = facadesEntity.handleToken();
        // If the token pair is missing or either half is empty, the header holds only the company
        // code and two empty fields, with no version or fingerprint. For example, company code C1
        // gives "C1|@|@" before encoding.
        if (tokenHash == null || TextUtils.isEmpty(tokenHash.first) || TextUtils.isEmpty(tokenHash.second)) {
            headerBuilder.append("|@");
            headerBuilder.append("");
            headerBuilder.append("|@");
            headerBuilder.append("");
        } else {
            headerBuilder.append("|@");
            headerBuilder.append(tokenHash.first);
            headerBuilder.append("|@");
            headerBuilder.append(tokenHash.second);
            headerBuilder.append("|@");
            String versionName;
            // A failed lookup is logged and leaves this field empty, so the number of separators
            // stays the same.
            try {
                versionName = APKUtils.getAppVersion(ApplicationLoader.applicationContext);
            } catch (Exception e) {
                versionName = "";
                FileLog.e(e);
            }
            headerBuilder.append(versionName);
            headerBuilder.append("|@");
            String SHA1Fingerprint;
            try {
                SHA1Fingerprint = APKUtils.getCertificateSHA1Fingerprint(ApplicationLoader.applicationContext);
            } catch (Exception e) {
                SHA1Fingerprint = "";
                FileLog.e(e);
            }
            headerBuilder.append(SHA1Fingerprint);
        }

        // Example: C1, token (t, h), version 1.0 and fingerprint F give "C1|@t|@h|@1.0|@F", which
        // is Base64-encoded and then prefixed. wrap leaves an empty encoding without the prefix.
        return wrap(Base64Helper.createBase64Str(headerBuilder.toString()));
    }

    public synchronized void reload() {
        this.cachedHeader = buildAuthHeader("app_server");
    }

    public synchronized void invalidate() {
        this.headerStale = true;
        this.cachedHeader = null;
    }

    /**
     * 获取鉴权头，缓存失效时先重新构建。
     *
     * @return 加上前缀的鉴权头
     */
    public String getHeader() {
        // After invalidate the cached value is null, so this check must rebuild it before
        // returning. If the "app_server" facade was removed, the rebuilt value is an empty string.
        if (headerStale) {
            reload();
            headerStale = false;
        }
        return cachedHeader;
    }

}
