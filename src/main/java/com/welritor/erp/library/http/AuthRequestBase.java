/*
 * Checks the login for one facade and reduces the outcome to an error string, where null means
 * success. Subclasses supply the arguments through buildParams. createRequest sends them
 * asynchronously and posts the outcome to a Handler, while checkLoginSync sends them on the
 * calling thread through a NetAccesser. Both paths pass the result to validateLogin, which saves
 * it as the facade's session through SessionManager.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.utils.MapUtils;
import com.welritor.rcp.NetAccesser;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.Request;
import com.welritor.rcp.http.request.FacadeRequest;

import java.util.HashMap;

/**
 * 权限验证基类
 */
public abstract class AuthRequestBase extends FacadeRequestBase {

    public AuthRequestBase(Context context, String facadeName) {
        super(context, facadeName);
    }

    @Override
    public Request createRequest(String url, final Handler handler) {
        HttpRequestParams params = buildParams();
        // The request token argument is null, so the login call carries no auth token. Both
        // callbacks post a message with what 0 and the error text as obj, and a null obj means the
        // check passed.
        FacadeRequest request = new FacadeRequest<Object>(url, params, null, new Listener<Object>() {
            @Override
            public void onError(NetroidError error) {
                String errorMessage = buildErrorMessage(error.getMessage());
                Message msg = Message.obtain(handler, 0, errorMessage);
                msg.sendToTarget();
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> resultMap = MapUtils.toHashMap(result);
                String errorMessage = validateLogin(resultMap);
                Message msg = Message.obtain(handler, 0, errorMessage);
                msg.sendToTarget();
            }
        });
        return request;
    }

    private String buildErrorMessage(String message) {
        return "应用服务器超时,登录验证异常:" + message;
    }

    /**
     * Returns null only when the map is non-null and the session save returns an entity without
     * throwing; a null map, a null entity or an exception each yields a message.
     */
    private String validateLogin(HashMap<String, Object> resultMap) {
        String message = null;
        if (resultMap == null) {
            message = "应用服务器超时,登录验证异常";
        } else {
            try {
                String facadeName = getFacadeName();

                SessionEntity sessionEntity = SessionManager.getInstance().saveLoginSession(facadeName, resultMap);
                if (sessionEntity == null) {
                    message = "应用服务器超时,登录验证异常";
                }
            } catch (Exception e) {
                message = buildErrorMessage(e.getMessage());
            }
        }
        return message;
    }

    /**
     * 构造一个请求参数
     *
     * @return Request构造参数
     */
    public abstract HttpRequestParams buildParams();

    public String checkLoginSync(NetAccesser accesser) {
        HttpRequestParams params = buildParams();
        // The empty token argument sends this call without an auth token.
        Object result = accesser.DoPostBack(params.HandlerName, "", params.QueryType, params.Args);

        String message = null;
        if (accesser.HasError) {
            message = buildErrorMessage(accesser.exception);
        } else {
            HashMap<String, Object> resultMap = MapUtils.toHashMap(result);
            message = validateLogin(resultMap);
        }

        return message;
    }
}
