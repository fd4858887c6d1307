/*
 * Describes an RCP call as a url, module, method and argument object. createRequest hands these,
 * together with a token, to NetAccesser.CreateRequest, which builds the okhttp Request. The token
 * listener is optional and is set through withToken. Error detection matches FacadeProtocol: it
 * looks for "error=1;" in the Content-Type and decodes the text with NetAccesser.ReadError.
 */
package com.welritor.android.network.protocol;

import android.text.TextUtils;

import com.welritor.rcp.NetAccesser;

import java.io.IOException;

import okhttp3.Request;

/**
 * A binary RCP call of module.method on a facade's Request.axd url; the token comes from the
 * TokenListener each time the request is built.
 */
public class RCPProtocol implements IProtocol {
    private final String url;
    private final String module;
    private final String method;
    private final Object params;
    /**
     * Optional; without a listener the request is built with a null token.
     */
    private TokenListener tokenListener;

    public interface TokenListener {
        String createToken();
    }

    public RCPProtocol(String url, String module, String method, Object params) {
        this.url = url;
        this.module = module;
        this.method = method;
        this.params = params;
    }

    public RCPProtocol withToken(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
        return this;
    }

    public Request createRequest() throws IOException {
        // The listener is asked again on every build, so a token that has changed since the
        // previous build is the one used.
        String token = tokenListener == null ? null : tokenListener.createToken();
        return NetAccesser.CreateRequest(url, token, module, method, params);
    }

    @Override
    public Object getParams() {
        // The raw argument object, not a form map, unlike FacadeProtocol.
        return params;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int hasResponseError(String contentType) {
        // Returns -1 for a null or empty header; otherwise the index of "error=1;", or -1 if it is
        // absent.
        return TextUtils.isEmpty(contentType) ? -1 : contentType.indexOf("error=1;");
    }

    @Override
    public String parserResponseError(int status, String contentType) {
        try {
            // Decoding failures come back as the exception's message instead of being thrown.
            return NetAccesser.ReadError(status, contentType);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public String toString() {
        // Url "u", module "m" and method "f" give "u#m.f".
        return url + "#" + module + "." + method;
    }
}
