/*
 * Logs in to a tenant facade through the ERP protocol. loginWithSavedToken reads the user and
 * password stored on a facade and passes them to login. login resolves the facade's URL, database
 * number and optional cloud app code, then sends the request through XConnectionManager. On a
 * non-empty result, the token and then the session are saved through SessionManager before
 * onSuccess. loadFacades trims the cached sessions down to the terminal and app facades.
 */
package com.welritor.erp.library.account;

import android.content.Context;
import android.util.Pair;

import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeUrls;

import java.util.HashMap;

/**
 * 帮助类，授权登录
 */
public class LoginHelper {

    /**
     * 清除终端与应用之外的门户缓存
     *
     * @param context Context
     */
    public static void loadFacades(Context context) {
        // Keeps only the sessions under these two keys and drops every other one.
        SessionManager.getInstance().removeSessionsExcept(new String[]{
                "facade_terminal",
                "facade_app"
        });
    }

    public static void loginWithSavedToken(Context context, final String facadeTenant, final LoginCallback callback) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(facadeTenant);
        // The callback must be non-null on this path. A missing facade and a missing stored token
        // both report onError.
        if (facadesEntity == null) {
            callback.onError(facadeTenant, "登录信息缓存丢失");
            return;
        }
        Pair<String, String> tokenResult = facadesEntity.handleToken();
        if (tokenResult == null) {
            callback.onError(facadeTenant, "登录信息缓存丢失");
            return;
        }
        login(context, facadeTenant, tokenResult.first, tokenResult.second, callback);
    }

    public static void login(final Context context, final String facadeTenant, final String user, final String password, final LoginCallback callback) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(facadeTenant);
        if (facadesEntity == null) {
            if (null != callback) {
                callback.onError(facadeTenant, "获取服务器配置缓存异常");
            }
            return;
        }
        // The URL comes from FacadeUrls rather than from the entity. The app code stays null
        // unless the entity has the attribute, and it is then sent as null.
        String url = FacadeUrls.resolveUrl(facadeTenant);
        String dbnumber = facadesEntity.getDbNumber();
        String cloudAppCode = null;
        if (facadesEntity.hasAttribute("CLOUDAPPCODE")) {
            cloudAppCode = facadesEntity.getAttribute("CLOUDAPPCODE");
        }
        login(context, url, dbnumber, user, password, cloudAppCode, new ERPDelegate<HashMap<String, Object>>() {
            @Override
            public void run(HashMap<String, Object> result, Exception error) {
                handleResult(result, error);
            }

            // Outcome mapping: a transport error becomes onError with its message, and a null or
            // empty result becomes onFailure as bad credentials. A failure to store the token or
            // the session becomes onError, and onSuccess fires only after both are saved.
            public void handleResult(final HashMap<String, Object> result, Exception error) {
                if (error == null) {
                    if (result != null && result.size() > 0) {
                        try {
                            if (!SessionManager.getInstance().setFacadeToken(facadeTenant, user, password)) {
                                if (null != callback) {
                                    callback.onError(facadeTenant, "账户缓存更新失败");
                                }
                                return;
                            }
                            if (SessionManager.getInstance().saveLoginSession(facadeTenant, result) == null) {
                                if (null != callback) {
                                    callback.onError(facadeTenant, "账户缓存更新失败");
                                }
                                return;
                            }
                            if (null != callback) {
                                callback.onSuccess(facadeTenant);
                            }
                        } catch (Exception e) {
                            if (null != callback) {
                                callback.onError(facadeTenant, e.getMessage());
                            }
                        }

                    } else {
                        if (null != callback) {
                            callback.onFailure(facadeTenant, "登录失败,用户名或密码错误");
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onError(facadeTenant, "登录失败:" + error.getMessage());
                    }
                }
            }
        });
    }

    public static void login(Context context, String url, String dbnumber, String user, String password, String appCode, ERPDelegate<HashMap<String, Object>> callback) {
        // The map keys are the request's field names, and null values, such as a missing app code,
        // are kept as null entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put("dbNumber", dbnumber);
        params.put("userCode", user);
        params.put("pwd", password);
        params.put("ClientType", "Android");
        params.put("APPCODE", appCode);
        ERPProtocol erpProtocol = new ERPProtocol(url, "login", "login", params);
        XConnectionManager.getInstance().sendRequest(erpProtocol, context, callback);
    }

}
