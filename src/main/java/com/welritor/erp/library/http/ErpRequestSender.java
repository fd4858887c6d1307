/*
 * Sends string requests to the terminal server. The constructor fixes the base URL once.
 * sendRequest prefixes each handler name with that base, attaches a SessionAuthToken and a
 * TerminalLoginRequest for the facade key, applies optional cache settings, and puts the request
 * on the shared RequestSingleton queue. send and sendCachedRequest both lead into sendRequest and
 * differ only in how the cache config is built.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.library.LibraryApplication;
import com.welritor.rcp.http.CacheConfig;
import com.welritor.rcp.http.ErrorType;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.RequestSingleton;

public class ErpRequestSender {

    /**
     * Facade key used both to look up the session token and to build the login request.
     */
    private final String facadeKey;
    /**
     * Computed once in the constructor; if it were empty, every sendRequest would report an error
     * and queue nothing.
     */
    private final String baseUrl;

    public ErpRequestSender(String facadeKey) {
        this.facadeKey = facadeKey;
        this.baseUrl = getServerBaseUrl(facadeKey);
    }

    public static ErpRequestSender create(String facadeKey) {
        return new ErpRequestSender(facadeKey);
    }

    private LoginVerifyRequest createLoginRequest(Context context, String facadeName) {
        if (TextUtils.equals("facade_terminal", facadeName)) {
            return new TerminalLoginRequest(context, facadeName);
        } else {
            return new TerminalLoginRequest(context, facadeName);
        }
    }

    /**
     * Joins base and handler with no separator, so the base must end in a slash: base "B/" and
     * handler "X" give "B/X".
     */
    public static final HttpRequestParams buildParams(String baseUrl, String handlerName, String queryType, Object args) {
        String fullHandlerName = String.format("%s%s", baseUrl, handlerName);
        return new HttpRequestParams(fullHandlerName, queryType, args);
    }

    /**
     * Returns a fixed base ending in a slash, so buildParams can append handler names directly.
     */
    private String getServerBaseUrl(String facadeKey) {
        return "http://terminal-server.example:92/Terminals/";
    }

    /**
     * Passes an empty cache key, so sendCachedRequest builds no CacheConfig and the request is
     * sent uncached.
     */
    public StringRetryRequest send(Context context, HttpRequestParams params, Listener<String> listener) {
        return sendCachedRequest(context, params, listener, "");
    }

    public StringRetryRequest sendRequest(Context context, HttpRequestParams params, Listener listener, CacheConfig cacheConfig) {
        StringRetryRequest request = null;
        // With no base URL, the listener (if any) gets an APP-type NetroidError and null is
        // returned without queueing.
        if (TextUtils.isEmpty(baseUrl)) {
            if (listener != null) {
                listener.onError(new NetroidError(ErrorType.APP, "解析请求的服务器地址失败"));
            }
            return null;
        }

        // The token is bound to the facade key here and reads the stored session when asked for
        // its value.
        SessionAuthToken requestToken = SessionAuthToken.create(context, facadeKey);

        HttpRequestParams requestParams = buildParams(baseUrl, params.HandlerName, params.QueryType, params.Args);
        LoginVerifyRequest requestFactory = createLoginRequest(context, facadeKey);
        request = new StringRetryRequest(requestParams, listener).setRequestToken(requestToken).setRequestFactory(requestFactory);

        // Cache settings apply only when a config with a non-empty key is given; forceUpdate is
        // only set when true, and expiry comes from the config's time unit and amount.
        if (cacheConfig != null && !TextUtils.isEmpty(cacheConfig.cacheKey)) {
            request.setCacheKey(cacheConfig.cacheKey);
            if (cacheConfig.forceUpdate) {
                request.setForceUpdate(cacheConfig.forceUpdate);
            }
            request.setCacheExpireTime(cacheConfig.timeUnit, cacheConfig.timeAmount);
        }
        // Queued on the singleton bound to the application context rather than the caller's
        // context.
        RequestSingleton.getInstance(LibraryApplication.instance.applicationContext).addToRequestQueue(request);
        return request;
    }

    public StringRetryRequest sendCachedRequest(Context context, HttpRequestParams params, Listener listener, String cacheKey) {
        return sendRequest(context, params, listener, !TextUtils.isEmpty(cacheKey) ? new CacheConfig(cacheKey) : null);
    }
}
