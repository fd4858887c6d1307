/*
 * Offers entry points for facade requests. Each call is paired with a LoginRequest for the facade
 * and handed to RequestFactory.createRequest, which resolves the facade URL, applies cache
 * settings and queues the request.
 */
package com.welritor.erp.library.http;

import android.content.Context;

import com.welritor.rcp.http.CacheConfig;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;

public class ErpRequests extends RequestFactory {

    public static FacadeRetryRequest request(Context context, String facadeName, HttpRequestParams params, Listener listener) {
        // Same request with no cache config, so the response is not cached.
        return request(context, facadeName, params, listener, null);
    }

    public static FacadeRetryRequest request(Context context, String facadeName, HttpRequestParams params, Listener listener, CacheConfig cacheConfig) {
        LoginRequest requestFactory = new LoginRequest(context, facadeName);
        return createRequest(context, facadeName, params, requestFactory, listener, cacheConfig);
    }
}
