/*
 * Supplies the login request for terminal facades: FacadeLogin's login fields for the current
 * context, sent to handler "MobileUserRegister" with query type "TerminalLogin".
 */
package com.welritor.erp.library.http;

import android.content.Context;

import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.rcp.http.HttpRequestParams;

import java.util.HashMap;

public class TerminalLoginRequest extends LoginVerifyRequest {
    public TerminalLoginRequest(Context context, String facade) {
        super(context, facade);
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HashMap<String, String> params = FacadeLogin.getLoginParams(getContext());
        return new HttpRequestParams("MobileUserRegister", "TerminalLogin", params);
    }
}
