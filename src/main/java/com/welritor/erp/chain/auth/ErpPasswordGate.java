/*
 * Decides whether an ERP facade has a usable session and, when it does not, sends the user to
 * ERPPasswordActivity. A facade counts as valid when SessionManager holds it and both parts of its
 * token pair are non-empty. checkErpConfig can set up a missing facade from an
 * "url|@dbnumber|@dbname" config string, copying the "facade_app" session token into it. The
 * check-or-start helpers launch the password screen for a result. They pass the facade key as
 * "target_cookie" and, for modules, the module key as "request_id".
 */
package com.welritor.erp.chain.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.db.entity.ERPModuleEntity;
import com.welritor.erp.chain.model.AppsEntity;
import com.welritor.erp.chain.ui.activity.ERPPasswordActivity;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

public class ErpPasswordGate {


    /**
     * Returns a pair of validity flag and message; the message is non-null only when the config or
     * the "facade_app" session is missing or malformed.
     */
    public static Pair<Boolean, String> checkErpConfig(String facadeKey, String erpConfig) {
        boolean hasToken = hasValidToken(facadeKey);
        if (!hasToken) {
            // The "facade_app" facade itself is never built from config; for that key the method
            // only reports the token check.
            if (!TextUtils.equals("facade_app", facadeKey)) {
                if (!TextUtils.isEmpty(erpConfig)) {
                    FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_app");
                    if (facadesEntity != null) {
                        Pair<String, String> sessionPair = facadesEntity.handleToken();
                        // Setup needs a non-empty first token from "facade_app"; without it an
                        // error is returned before the config is parsed.
                        if (sessionPair == null || TextUtils.isEmpty(sessionPair.first)) {
                            return new Pair<>(false, "检测ERP配置信息异常");
                        }
                        String sessionToken = sessionPair.first;
                        // Splits on the literal "|@": "u|@01" gives url "u" with dbname falling
                        // back to "01", while "u|@01|@Main" gives dbname "Main".
                        String[] temp = erpConfig.split("\\|@");
                        if (temp == null || temp.length < 2) {
                            return new Pair<>(false, "检测目标ERP配置信息异常");
                        }
                        String url = temp[0];
                        String dbnumber = temp[1];
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dbnumber)) {
                            return new Pair<>(false, "检测目标ERP配置信息异常");
                        }
                        String dbname = temp.length >= 3 ? temp[2] : dbnumber;
                        SessionManager.getInstance().saveFacade(facadeKey, url);
                        SessionManager.getInstance().updateFacadeDb(facadeKey, dbnumber, dbname);
                        SessionManager.getInstance().setFacadeToken(facadeKey, sessionToken, "");
                    }
                } else {
                    return new Pair<>(false, "检测目标ERP配置信息异常");
                }
            }
            // Returns the earlier false flag with no message, both after setup and when no
            // "facade_app" facade exists.
            return new Pair<>(hasToken, null);
        }
        return new Pair<>(hasToken, null);
    }

    public static void startPasswordActivity(Fragment fragment, String facadeKey, int requestCode, String moduleKey) {
        Intent intent = new Intent(fragment.getActivity(), ERPPasswordActivity.class);
        intent.putExtra("target_cookie", facadeKey);
        intent.putExtra("request_id", moduleKey);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Reports config as missing in three cases: an auth-timestamp sync is in progress, no
     * timestamp exists, or the "facade_app" facade lacks a URL or database number.
     */
    public static boolean isAppConfigMissing() {
        if (AuthPreferences.isSyncingAuthTimestamp()) {
            return true;
        }
        if (!AuthPreferences.hasAuthTimestamp()) {
            return true;
        }
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("facade_app");
        return facadesEntity == null || TextUtils.isEmpty(facadesEntity.getUrl()) || TextUtils.isEmpty(facadesEntity.getDbNumber());
    }

    /**
     * With a valid token this returns true and starts nothing; otherwise it starts the password
     * activity and returns false.
     */
    public static boolean checkCookieOrStartPassword(Activity activity, String cookie, int requestCode) {
        boolean hasToken = hasValidToken(cookie);
        if (!hasToken) {
            Intent intent = new Intent(activity, ERPPasswordActivity.class);
            intent.putExtra("target_cookie", cookie);
            activity.startActivityForResult(intent, requestCode);
        }
        return hasToken;
    }

    public static boolean checkModuleOrStartPassword(Fragment fragment, int requestCode, AppsEntity module) {
        // The facade key is derived from the module key through ERPModuleEntity.getCookieKey.
        String cookie = ERPModuleEntity.getCookieKey(module.key);
        boolean hasToken = hasValidToken(cookie);
        if (!hasToken) {
            Intent intent = new Intent(fragment.getActivity(), ERPPasswordActivity.class);
            intent.putExtra("request_id", module.key);
            intent.putExtra("target_cookie", cookie);
            fragment.startActivityForResult(intent, requestCode);
        }
        return hasToken;
    }

    public static boolean hasValidToken(String cookie) {
        boolean isValid;
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(cookie);
        if (facadesEntity != null) {
            Pair<String, String> sessionPair = facadesEntity.handleToken();
            isValid = sessionPair != null
                    && !TextUtils.isEmpty(sessionPair.first)
                    && !TextUtils.isEmpty(sessionPair.second);
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Builds an explicit intent for the caller to start; unlike the helpers above, it starts
     * nothing itself.
     */
    public static Intent createPasswordIntent(String facadeKey) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ApplicationLoader.applicationContext, ERPPasswordActivity.class));
        intent.putExtra("target_cookie", facadeKey);
        return intent;
    }

}
