/*
 * Builds an RCP protocol whose token comes from the connection key it was created with. The base
 * URL is looked up from the same key. create is the only way in from outside the package, and it
 * registers the instance as its own TokenListener.
 */
package com.welritor.erp.library.request;

import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;

@Deprecated
public class RCPTokenProtocol extends RCPProtocol implements RCPProtocol.TokenListener {
    private final String tokenKey;

    /**
     * Unlike AuthenticatedERPProtocol, the constructor does not register the token listener;
     * create does that step.
     */
    RCPTokenProtocol(String tokenKey, String url, String module, String method, Object params) {
        super(url, module, method, params);
        this.tokenKey = tokenKey;
    }

    public static final RCPTokenProtocol create(String tokenKey, String module, String method, Object params) {
        String baseUrl = FacadeUrls.resolveUrl(tokenKey);
        RCPTokenProtocol protocol = new RCPTokenProtocol(tokenKey,
                baseUrl,
                module, method,
                params);
        protocol.withToken(protocol);
        return protocol;
    }


    @Override
    public String createToken() {
        // As in AuthenticatedERPProtocol, the token is the getServerUrl result for tokenKey.
        return FacadeRequestHelper.getInstance().getServerUrl(tokenKey);
    }
}
