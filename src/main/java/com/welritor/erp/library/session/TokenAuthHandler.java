/*
 * Implements AuthTokenHandler by logging in again for one session. auth reads the session's
 * FacadesEntity, decrypts the stored account and password, and sends a fresh login through
 * FacadeClient. It then flattens the JSON reply into a map and saves it with SessionManager.
 * Finally it either lets the delegate retry the original request or passes it a failure message.
 */
package com.welritor.erp.library.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAuthHandler implements AuthTokenHandler {

    private final String sessionKey;
    private Context context;

    public TokenAuthHandler(Context context, String sessionKey) {
        this.context = context;
        this.sessionKey = sessionKey;
    }

    /**
     * Returns null on success and a message otherwise, and the caller treats an empty result as
     * success. A null session from saveLoginSession, or any thrown exception, gives a failure; for
     * an exception, its message is appended.
     */
    private String validateSession(String sessionKey, HashMap<String, Object> loginResult) {
        try {
            if (loginResult != null) {
                SessionManager sessionManager = SessionManager.getInstance();
                final Object session = sessionManager.saveLoginSession(sessionKey, loginResult);
                if (session != null) {
                    return null;
                }
                return "应用服务器超时,登录验证异常";
            } else {
                return "应用服务器超时,登录验证异常";
            }
        } catch (Exception e) {
            return "应用服务器超时,登录验证异常" + ":" + e.getMessage();
        }
    }

    @Override
    public void auth(final RetryAuthTokenDelegate delegate) {
        // A null delegate throws at once because every outcome is reported through it.
        if (delegate == null) {
            throw new NullPointerException("令牌验证回调不能为空");
        }
        SessionManager sessionManager = SessionManager.getInstance();
        FacadesEntity entity = sessionManager.getFacade(sessionKey);
        if (entity == null) {
            delegate.authFail("登录信息缓存丢失");
            return;
        }
        // Null means the token was empty or could not be decrypted or parsed. It is reported with
        // the same message as a missing entity.
        Pair<String, String> p = entity.handleToken();
        if (p == null) {
            delegate.authFail("登录信息缓存丢失");
            return;
        }
        Message message = FacadeLogin.buildAuthMessage("login", FacadeLogin.buildLoginParams(ApplicationLoader.applicationContext, p.first, p.second), null);

        FacadeClient.requestFacade(context, message, new BaseClient.Callback() {
            @Override
            public void onResult(Message r, Message e) {
                String result = "";
                if (e == null) {
                    final String response = (String) ((ResponseProtocol) r.protocol).getResponse();
                    // The failure message is set in advance, so every path that does not reach
                    // validateSession reports a failure.
                    result = "服务令牌验证异常";

                    try {
                        JSONObject json = new JSONObject(response);
                        Iterator<String> key = json.keys();
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        while (key.hasNext()) {
                            String keyStr = key.next();
                            // getString turns each value into text, so numbers and booleans reach
                            // LoginInfo as strings. An empty JSON object falls to the failure
                            // branch.
                            data.put(keyStr, json.getString(keyStr));
                        }

                        if (data != null && data.size() > 0) {
                            result = validateSession(sessionKey, data);
                        } else {
                            result = "服务令牌验证异常";
                        }
                    } catch (JSONException error) {
                        result = "服务令牌验证异常";
                    }
                } else {
                    result = String.format("服务令牌验证异常,原因:%s", e.msg);
                }

                // Only a null or empty result restores the original request. Any message ends
                // authentication through authFail.
                if (TextUtils.isEmpty(result)) {
                    delegate.restoreRequest();
                } else {
                    delegate.authFail(result);
                }
            }
        }, null);
    }

}
