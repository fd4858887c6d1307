/*
 * Caches, as a lazily created singleton, a Base64 shop token built from the stored shop org guid
 * and the "app_server" session token joined by "|@".
 */
package com.welritor.erp.chain.auth;

import android.text.TextUtils;

import com.welritor.android.helper.Base64Helper;

public class ShopToken {
    private static final Object LOCK = new Object();
    private static volatile ShopToken instance = null;

    private String token;

    private boolean invalidated = false;

    ShopToken() {
        refreshToken();
    }

    public static ShopToken getInstance() {
        ShopToken localInstance = instance;
        if (localInstance == null) {
            synchronized (ShopToken.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ShopToken();
                    instance.refreshToken();
                }
            }
        }
        return localInstance;
    }

    /**
     * 账号：orgGuid|@sessionToken
     */
    public void refreshToken() {
        synchronized (LOCK) {
            this.token = null;
            String orgGuid = CompanyPrefs.getShopOrgGuid();
            // With no synced org guid, the token stays null.
            if (TextUtils.isEmpty(orgGuid)) {
                token = null;
            } else {
                // For example, org guid "G1" and session token "S1" give "G1|@S1" before encoding.
                String content = String.format("%s|@%s", orgGuid, ClientUserManager.getInstance().getSessionToken());
                token = Base64Helper.createBase64Str(content);
            }
        }
    }

    /**
     * Returns the cached token, rebuilding it first when the invalidated flag is set.
     */
    public String getToken() {
        if (invalidated) {
            refreshToken();
            invalidated = false;
        }
        return token;
    }
}
