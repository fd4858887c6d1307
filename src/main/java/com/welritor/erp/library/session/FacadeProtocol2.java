/*
 * Describes a form-style request: the URL is baseUrl plus path, and the parameters are UserGuid,
 * QueryType and the Gson JSON of the params object. The parameters are rebuilt on each getParams
 * call, so the provider's current user guid is read every time. Errors are found by a marker in
 * the text reply, and the message is pulled out by NetAccesser.ReadError.
 */
package com.welritor.erp.library.session;

import android.text.TextUtils;

import com.welritor.rcp.NetAccesser;
import com.welritor.android.network.protocol.IProtocol;

import java.util.HashMap;
import java.util.Map;

public class FacadeProtocol2 implements IProtocol {

    public static interface UserGuidProvider {
        String getUserGuid();
    }

    private final String baseUrl;
    private final String path;
    private final String queryType;
    private final Object params;

    private UserGuidProvider userGuidProvider;

    public FacadeProtocol2(String baseUrl, String path, String queryType, Object params) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.queryType = queryType;
        this.params = params;
    }

    public FacadeProtocol2 setUserGuidProvider(UserGuidProvider userGuidProvider) {
        this.userGuidProvider = userGuidProvider;
        return this;
    }

    /**
     * With no provider or an empty guid, UserGuid is sent as an empty string. Null params
     * serialize to the text null.
     */
    public Map<String, String> buildParams() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Map<String, String> params = new HashMap<>();
        String userGuid = userGuidProvider == null ? null : userGuidProvider.getUserGuid();

        params.put("UserGuid", TextUtils.isEmpty(userGuid) ? "" : userGuid);
        params.put("QueryType", queryType);
        params.put("Params", gson.toJson(this.params));
        return params;
    }

    @Override
    public Object getParams() {
        return buildParams();
    }

    @Override
    public String getUrl() {
        return baseUrl + path;
    }

    /**
     * Returns -1 for an empty reply; otherwise returns the index of error=1;, which is -1 when the
     * marker is absent. For x;error=1; the result is 2.
     */
    @Override
    public int hasResponseError(String response) {
        return TextUtils.isEmpty(response) ? -1 : response.indexOf("error=1;");
    }

    @Override
    public String parserResponseError(int status, String response) {
        String errorMsg = "";
        try {
            errorMsg = NetAccesser.ReadError(status, response);
        } catch (Exception e) {
            errorMsg = e.getMessage();
        }
        return errorMsg;
    }
}
