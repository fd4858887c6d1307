/*
 * Describes one JSON form call: its URL and the three form fields. XConnectionManager-style
 * callers pass it to XOKHttp.doXRequest, which reads getUrl, createHeaders and createParams.
 */
package com.welritor.android.www.x;

import android.text.TextUtils;

import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.rcp.utils.JsonUtil;

import java.util.Map;

/**
 * A JSON form call: POST of UserGuid, QueryType and Params (the arguments as JSON) to
 * rootUrl + api.
 */
public class XProtocol {
    private final String rootUrl;
    private final String api;
    private final String methodName;
    private final Map<?, ?> params;
    /**
     * Set through withToken and sent as UserGuid.
     */
    protected String mToken;

    public XProtocol(String rootUrl, String api, String methodName, Map<?, ?> params) {
        this.rootUrl = rootUrl;
        this.api = api;
        this.methodName = methodName;
        this.params = params;
    }

    public XProtocol withToken(String token) {
        mToken = token;
        return this;
    }

    public String getUrl() {
        // Joined without a separator, so rootUrl "root/" and api "v1" give "root/v1".
        return rootUrl + api;
    }

    public HttpHeaders createHeaders() {
        // No headers by default.
        return new HttpHeaders();
    }

    public HttpParams createParams() {
        HttpParams requestParams = new HttpParams();
        // A null or empty token is sent as an empty UserGuid field rather than left out.
        requestParams.put("UserGuid", TextUtils.isEmpty(mToken) ? "" : mToken);
        requestParams.put("QueryType", methodName);
        // The whole argument map is sent as one JSON string in a single form field.
        requestParams.put("Params", JsonUtil.toJson(params));
        return requestParams;
    }
}
