/*
 * Builds an ERP protocol that supplies its own token. The protocol registers itself as the
 * TokenDelegate, so whenever ERPProtocol asks for a token, createToken looks it up by tokenKey.
 * The create factories resolve the base URL from the same key. This keeps the endpoint and the
 * token tied to one connection type.
 */
package com.welritor.erp.library.request;

import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;

public class AuthenticatedERPProtocol extends ERPProtocol implements ERPProtocol.TokenDelegate {
    /**
     * The connection key, used for both the URL lookup and the token lookup.
     */
    private final String tokenKey;

    public AuthenticatedERPProtocol(String tokenKey, String url,
                                    String CtrlName, String ActionName,
                                    Object requestDTO) {
        super(url, CtrlName, ActionName, requestDTO);
        this.tokenKey = tokenKey;
        // Registers itself before the constructor returns, so a directly constructed instance also
        // supplies tokens.
        withToken(this);
    }

    public static final AuthenticatedERPProtocol create(String ctrlName,
                                                        String actionName,
                                                        Object requestDTO) {
        // Fixed "facade_app" key; this behaves like the four-argument create called with
        // "facade_app".
        String baseUrl = FacadeUrls.resolveUrl("facade_app");
        AuthenticatedERPProtocol protocol = new AuthenticatedERPProtocol("facade_app",
                baseUrl,
                ctrlName, actionName,
                requestDTO);
        protocol.withToken(protocol);
        return protocol;
    }

    public static final AuthenticatedERPProtocol create(String tokenKey,
                                                        String ctrlName,
                                                        String actionName,
                                                        Object requestDTO) {
        String baseUrl = FacadeUrls.resolveUrl(tokenKey);
        AuthenticatedERPProtocol protocol = new AuthenticatedERPProtocol(tokenKey,
                baseUrl,
                ctrlName, actionName,
                requestDTO);
        protocol.withToken(protocol);
        return protocol;
    }

    @Override
    public String createToken() {
        // The token handed to ERPProtocol is whatever FacadeRequestHelper.getServerUrl returns for
        // tokenKey, resolved at call time rather than at construction.
        return FacadeRequestHelper.getInstance().getServerUrl(tokenKey);
    }
}
