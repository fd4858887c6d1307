/*
 * Sends a POST whose URL is the handler name and whose form fields carry the auth token, query
 * type and arguments encoded by JsonUtil.toJson, and yields the body as a string. Server errors
 * are flagged with error=1; in the Content-Type header and become FacadeError or APP errors. With
 * a LoginVerifyRequest set, createRetryRequest builds the login check that deliverError queues on
 * a timeout. The setters return this, so configuration can be chained before queueing.
 */
package com.welritor.erp.library.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.LibraryApplication;
import com.welritor.rcp.NetAccesser;
import com.welritor.rcp.http.DefaultRetryPolicy;
import com.welritor.rcp.http.ErrorType;
import com.welritor.rcp.http.FacadeError;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.IRequestToken;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.NetroidLog;
import com.welritor.rcp.http.NetworkResponse;
import com.welritor.rcp.http.Request;
import com.welritor.rcp.http.RequestSingleton;
import com.welritor.rcp.http.Response;
import com.welritor.rcp.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * ERP服务请求，支持重试登录;
 * 通过IRequestToken实现身份验证
 */
public class StringRetryRequest extends Request<String> {
    private final HttpRequestParams requestParams;
    private LoginVerifyRequest requestFactory;
    private IRequestToken requestToken;
    private String cacheKey;

    public StringRetryRequest(HttpRequestParams params, Listener<String> listener) {
        // 1: POST
        super(1, params.HandlerName, listener);
        requestParams = params;
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
    }

    private Request createRetryRequest() {
        return requestFactory.createRequest(getUrl(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.obj == null ? null : msg.obj.toString();
                boolean success = TextUtils.isEmpty(message);
                if (success) {
                    //登录验证成功，重新请求
                    ApplicationLoader applicationLoader = LibraryApplication.instance;
                    // The new request copies the parameters, listener and token but not the
                    // request factory or cache key, so a second timeout takes the normal error
                    // path and the retry uses the URL as its cache key.
                    RequestSingleton.getInstance(ApplicationLoader.applicationContext).addToRequestQueue(new StringRetryRequest(requestParams, getListener()).setRequestToken(requestToken));
                } else {
                    //处理登录报错
                    superDeliverError(new NetroidError(ErrorType.NETWORK, "超时重新登录异常:" + message));
                }
            }
        });
    }

    /**
     * Lets the anonymous Handler call Request's deliverError and skip this class's timeout branch,
     * since super inside the Handler would refer to Handler's parent.
     */
    private void superDeliverError(NetroidError error) {
        super.deliverError(error);
    }

    public StringRetryRequest setRequestFactory(LoginVerifyRequest requestFactory) {
        this.requestFactory = requestFactory;
        return this;
    }

    public StringRetryRequest setRequestToken(IRequestToken requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    /**
     * 使用指定的缓存Key
     * @param cacheKey 缓存的key，为空默认使用URL作为缓存Key
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public void deliverError(NetroidError error) {
        // A timeout on a request with a request factory is not passed to the listener. It triggers
        // a login check, and the request is sent again only if that check succeeds.
        if (error.isRequestTimeout && requestFactory != null) {
            //超时则验证身份
            ApplicationLoader applicationLoader = LibraryApplication.instance;
            RequestSingleton.getInstance(ApplicationLoader.applicationContext).addToRequestQueue(createRetryRequest());
        } else {
            super.deliverError(error);
        }
        // Logged for every error, including retried timeouts.
        NetroidLog.e(error, "Unhandled exception %s", error.toString());
    }

    @Override
    public String getCacheKey() {
        // A null or empty key falls back to the URL, which is the handler name passed to the
        // constructor.
        return TextUtils.isEmpty(cacheKey) ? getUrl() : cacheKey;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        String token = requestToken == null ? null : requestToken.getAuthToken();
        // With no token object, or an empty token, UserGuid is sent as an empty string rather than
        // omitted.
        params.put("UserGuid", TextUtils.isEmpty(token) ? "" : token);
        params.put("QueryType", requestParams.QueryType);
        params.put("Params", JsonUtil.toJson(requestParams.Args));
        return params;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String errorStr = response.headers.get("Content-Type");
        // Errors are signalled in the Content-Type header, so it is checked before the body is
        // decoded; a header without error=1; is treated as success.
        if (!TextUtils.isEmpty(errorStr) && errorStr.indexOf("error=1;") >= 0) {
            Integer code = 0;
            String error;
            try {
                error = NetAccesser.ReadError(code, errorStr);
                // UNLOGIN is matched exactly and case-sensitively, and gets its own
                // FacadeError(true) so it can be told apart from other server messages.
                if (TextUtils.equals("UNLOGIN", error)) {
                    return Response.error(new FacadeError(true));
                } else {
                    return Response.error(new FacadeError(error));
                }
            } catch (Exception ex) {
                error = "无法解析应用服务器异常信息:" + ex.getMessage();
                return Response.error(new NetroidError(ErrorType.APP, error));
            }
        }
        String parsed;
        try {
            parsed = new String(response.data, response.charset);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named one is not supported.
            parsed = new String(response.data);
        }
        // A body that is only whitespace becomes an empty string; any other body is returned
        // untrimmed, so " ok " stays " ok ".
        return Response.success((TextUtils.isEmpty(parsed.trim()) ? "" : parsed), response);
    }


}
