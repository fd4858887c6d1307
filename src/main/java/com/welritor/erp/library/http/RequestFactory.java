/*
 * Creates and queues facade requests. The base URL comes from the facade's stored address through
 * RequestUrls, and a SessionAuthToken is bound to the facade name. The caller's FacadeRequestBase
 * and listener go to the FacadeRetryRequest along with the base URL and params. Optional cache
 * settings are applied before the request joins the shared RequestSingleton queue.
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

public class RequestFactory {

    public static FacadeRetryRequest createRequest(Context context, String facadeName, HttpRequestParams params, FacadeRequestBase requestFactory, Listener listener, CacheConfig cacheConfig) {

        FacadeRetryRequest request = null;
        String baseUrl = RequestUrls.getRequestUrl(facadeName);
        // An empty URL means the facade is unknown or has no address. The listener, if any, gets
        // an APP error, and null is returned.
        if (TextUtils.isEmpty(baseUrl)) {
            if (listener != null) {
                listener.onError(new NetroidError(ErrorType.APP, "解析服务器地址失败"));
            }
        } else {
            SessionAuthToken requestToken = SessionAuthToken.create(context, facadeName);

            request = new FacadeRetryRequest(baseUrl, params, requestToken, requestFactory, listener);
            // Caching applies only with a non-empty key; forceUpdate is set only when true, and
            // expiry uses the config's unit and amount.
            if (cacheConfig != null && !TextUtils.isEmpty(cacheConfig.cacheKey)) {
                request.setCacheKey(cacheConfig.cacheKey);
                if (cacheConfig.forceUpdate) {
                    request.setForceUpdate(cacheConfig.forceUpdate);
                }
                request.setCacheExpireTime(cacheConfig.timeUnit, cacheConfig.timeAmount);
            }

            RequestSingleton.getInstance(LibraryApplication.instance.applicationContext).addToRequestQueue(request);
        }

        return request;

    }

    /**
     * A null or empty key produces no CacheConfig, so the request is queued uncached.
     */
    public static FacadeRetryRequest createRequestWithCacheKey(Context context, String facadeName, HttpRequestParams params, FacadeRequestBase requestFactory, Listener listener, String cacheKey) {
        return createRequest(context, facadeName, params, requestFactory, listener, !TextUtils.isEmpty(cacheKey) ? new CacheConfig(cacheKey) : null);
    }

}
