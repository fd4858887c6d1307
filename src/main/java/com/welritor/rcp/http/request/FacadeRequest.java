/*
 * Packs one RCP call for the request queue. getHeaders and getBody rebuild the outgoing call from
 * httpRequestParams each time they are asked, and parseNetworkResponse turns the reply into the
 * Deserialzer result or an error. HandlerName and QueryType travel only in the ERPProtocol
 * headers, while Args alone form the body.
 */
package com.welritor.rcp.http.request;

import android.text.TextUtils;

import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.rcp.Deserialzer;
import com.welritor.rcp.NetAccesser;
import com.welritor.rcp.Serialzer;
import com.welritor.rcp.http.ErrorType;
import com.welritor.rcp.http.FacadeError;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.IRequestToken;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.http.NetworkResponse;
import com.welritor.rcp.http.Request;
import com.welritor.rcp.http.Response;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * An RCP call through the request queue: POST to url (…/Request.axd) with the same headers and
 * binary body as ERPProtocol; the token is read at send time. UNLOGIN in the reply gives
 * FacadeError(true).
 */
public class FacadeRequest<T> extends Request<T> {
    private final HttpRequestParams httpRequestParams;
    private final IRequestToken requestToken;
    private String cacheKey;

    public FacadeRequest(String url, HttpRequestParams httpRequestParams, IRequestToken requestToken, Listener<T> listener) {
        super(1, url, listener);
        this.httpRequestParams = httpRequestParams;
        this.requestToken = requestToken;
    }

    public HttpRequestParams getHttpRequestParams() {
        return httpRequestParams;
    }

    public IRequestToken getRequestToken() {
        return requestToken;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // A null or empty cacheKey falls back to the superclass key, so setting an empty string
        // restores the default.
        return TextUtils.isEmpty(cacheKey) ? super.getCacheKey() : cacheKey;
    }

    @Override
    public Map<String, String> getHeaders() {
        // ERPProtocol is used here only for its headers. Its args are null because the body is
        // built separately by getBody.
        ERPProtocol protocol = new ERPProtocol(getUrl(), httpRequestParams.HandlerName, httpRequestParams.QueryType, null);
        protocol.withToken(new ERPProtocol.TokenDelegate() {
            @Override
            public String createToken() {
                // The token is read when the headers are built, not when the request is created,
                // so a token refreshed in between is the one sent. A null requestToken gives a
                // null token.
                return requestToken == null ? null : requestToken.getAuthToken();
            }
        });
        return protocol.createHeaders().headersMap;
    }

    @Override
    public byte[] getBody() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Serialzer(out).Serialse(httpRequestParams.Args);
        return out.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String contentType = response.headers.get("Content-Type");
        // A missing Content-Type counts as success. The marker may sit anywhere in the header. In
        // "application/octet-stream;error=1;ERRORINFO=...;" it starts at index 25, and that index
        // is passed on to ReadError.
        int errorIndex = contentType == null ? -1 : contentType.indexOf("error=1;");
        try {
            if (errorIndex >= 0) {
                String error = NetAccesser.ReadError(errorIndex, contentType);
                // Only the exact text UNLOGIN becomes FacadeError(true); any other error text
                // becomes the error's message.
                return Response.error(TextUtils.equals("UNLOGIN", error) ? new FacadeError(true) : new FacadeError(error));
            }
            // The cast is unchecked, so a decoded object of the wrong type fails only where the
            // listener uses it.
            return Response.success((T) new Deserialzer(response.data).Deserialse(), response);
        } catch (Exception e) {
            // Failures from reading the error text or from decoding the body both end here as an
            // APP error carrying the exception's message.
            return Response.error(new NetroidError(ErrorType.APP, e.getMessage()));
        }
    }
}
