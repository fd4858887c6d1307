/*
 * Builds the login call that stores a facade session. Subclasses supply the login parameters, and
 * createRequest wraps them in a StringRetryRequest. The response is parsed as a JSON map and
 * stored through SessionManager.saveLoginSession. The outcome goes to the given Handler as a
 * message with what 0, whose obj is null on success and an error text otherwise.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.Request;
import com.welritor.rcp.utils.JsonUtil;

import java.util.HashMap;

public abstract class LoginVerifyRequest extends FacadeRequestBase {
    public LoginVerifyRequest(Context context, String facadeName) {
        super(context, facadeName);
    }

    public abstract HttpRequestParams getRequestParams();

    private String loginErrorMessage(String message) {
        return "应用服务器超时,登录验证异常:" + message;
    }

    /**
     * Returns null when the session was saved. A null map, a facade absent from SessionManager's
     * cache (saveLoginSession returns null) or any thrown exception yields an error text instead.
     */
    private String verifyLogin(HashMap<String, Object> loginResult) {
        if (loginResult == null) {
            return "应用服务器超时,登录验证异常";
        }
        String result = null;
        try {
            // Uses the facade name held by this object rather than the createRequest argument.
            String facadeName = getFacadeName();
            SessionEntity sessionEntity = SessionManager.getInstance().saveLoginSession(facadeName, loginResult);
            if (sessionEntity == null) {
                result = "应用服务器超时,登录验证异常";
            }
        } catch (Exception ex) {
            result = "应用服务器超时,登录验证异常:" + ex.getMessage();
        }
        return result;
    }

    @Override
    public Request createRequest(final String facadeName, final Handler handler) {
        HttpRequestParams params = getRequestParams();

        return new StringRetryRequest(params, new Listener() {

            @Override
            public void onSuccess(Object response) {
                handleLoginResponse((String) response);
            }

            private void handleLoginResponse(String response) {
                HashMap<String, Object> resultObject = JsonUtil.fromJson(response, new TypeToken<HashMap<String, Object>>() {
                });
                // A null parse result is turned into an error text by verifyLogin, so the handler
                // still receives a message for it.
                Message.obtain(handler, 0, verifyLogin(resultObject)).sendToTarget();
            }

            @Override
            public void onError(NetroidError error) {
                // Network or server failures reach the handler on the same message channel,
                // prefixed with the login error text.
                Message.obtain(handler, 0, loginErrorMessage(error.getMessage())).sendToTarget();
            }
        });
    }
}
