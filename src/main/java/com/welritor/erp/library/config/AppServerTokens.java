/*
 * Reads the first element of the token pair held by the session's "app_server" facade, and returns
 * null when that facade or its token pair is missing.
 */
package com.welritor.erp.library.config;

import android.util.Pair;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

/**
 * 读取服务器 Token 的工具类
 */
public class AppServerTokens {

    private static final Object lock = new Object();

    /**
     * 获取ERP服务器保存在本地的Token
     *
     * @return Token，没有时为 null
     */
    public static String getAppServerToken() {
        String token = null;
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("app_server");
        if (facadesEntity != null) {
            Pair<String, String> hash = facadesEntity.handleToken();
            if (hash != null) {
                // Only the first element is returned; the second element, which buildAuthHeader
                // also uses, is ignored here.
                token = hash.first;
            }
        }

        return token;
    }

}
