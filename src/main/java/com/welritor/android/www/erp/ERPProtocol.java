/*
 * Describes one ERP call: a URL, handler name, query type and argument, plus an optional token
 * source and auth handler attached by chained setters. createHeaders asks for a fresh token on
 * each call and embeds it, Base64-encoded, in the Content-Type header. retryAuth hands
 * re-authentication to the auth handler when one is set.
 */
package com.welritor.android.www.erp;

import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.rcp.Base64;
import com.welritor.rcp.InfoDefine;
import com.welritor.rcp.RCPBytesConverter;
import com.welritor.android.www.okgo.model.HttpHeaders;

import java.io.UnsupportedEncodingException;

public class ERPProtocol {

    private final String url;
    private final String handlerName;
    private final String queryType;
    private final Object arg;

    /**
     * Set after construction. With no delegate, or a null token, the token is sent as an empty
     * string.
     */
    private TokenDelegate tokenDelegate;
    private AuthTokenHandler authTokenHandler;

    public ERPProtocol(String url, String handlerName, String queryType, Object arg) {
        this.url = url;
        this.handlerName = handlerName;
        this.queryType = queryType;
        this.arg = arg;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ERPProtocol
    ///////////////////////////////////////////////////////////////////////////
    public HttpHeaders createHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // Marks the body as not zipped, which matches isZip returning false.
        headers.put("Content-Type", getContentType() + ";zip=0;");
        headers.put("Connection", "Keep-Alive");
        headers.put("Charset", "UTF-8");
        return headers;
    }

    public String getContentType() {
        String token = null;
        if (tokenDelegate != null) {
            // Asked on every call, so each new header set carries the current token.
            token = tokenDelegate.createToken();
        }
        if (token == null) {
            token = "";
        }
        String contentType = "application/octet-stream;cver=" + InfoDefine.mainVersion;

        String base64ContentType = null;
        // For example, token "abc", handler "H" and query type "Q" give
        // "userGuid=abc&handler=H&QueryType=Q" before encoding.
        String contentValue = "userGuid=" + token + "&handler=" + handlerName + "&QueryType=" + queryType;
        try {
            base64ContentType = Base64.encodeBase64String(RCPBytesConverter.GetBytes(contentValue));
            // Padding '=' becomes '@', so the value has no '=' characters; in this header '='
            // separates keys from values.
            base64ContentType = base64ContentType.replaceAll("=", "@");
            contentType += ";" + "B" + "=" + base64ContentType;
        } catch (UnsupportedEncodingException e) {
            // If the bytes cannot be encoded, the method returns null instead of a partial header.
            return null;
        }
        return contentType;
    }

    public Object getParams() {
        return arg;
    }

    public String getUrl() {
        return url;
    }

    public boolean isZip() {
        return false;
    }

    /**
     * Returns true as soon as an auth handler has been asked. The outcome arrives later through
     * the callback's authFail or restoreRequest.
     */
    public boolean retryAuth(RetryAuthTokenDelegate callback) {
        boolean retried = false;
        if (authTokenHandler != null) {
            authTokenHandler.auth(callback);
            retried = true;
        }
        return retried;
    }

    @Override
    public String toString() {
        // Building the text calls createToken, so printing the protocol also generates a token.
        return "FacadeProtocol{" +
                "url=" + (url == null ? "" : url) +
                ", handlerName=" + (handlerName == null ? "" : handlerName) +
                ", queryType=" + (queryType == null ? "" : queryType) +
                ", arg=" + (arg == null ? "" : arg.toString()) +
                ", token=" + (tokenDelegate == null ? "" : tokenDelegate.createToken()) +
                '}';
    }

    public ERPProtocol withAuthTokenHandler(AuthTokenHandler authTokenHandler) {
        this.authTokenHandler = authTokenHandler;
        return this;
    }

    public ERPProtocol withToken(TokenDelegate tokenDelegate) {
        this.tokenDelegate = tokenDelegate;
        return this;
    }

    /**
     * Supplies the token embedded in the Content-Type header.
     */
    public interface TokenDelegate {

        /**
         * 每次生成请求头时调用，确保token为最新数据
         */
        String createToken();
    }
}
