/*
 * Builds the arguments for the terminal login check from FacadeLogin.getLoginParams, read with the
 * application context held by the base class.
 */
package com.welritor.erp.library.http;

import android.content.Context;

import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.rcp.http.HttpRequestParams;

import java.util.HashMap;

public class TerminalRegisterRequest extends AuthRequestBase {

    public TerminalRegisterRequest(Context context, String facadeName) {
        super(context, facadeName);
    }

    @Override
    public HttpRequestParams buildParams() {
        HashMap<String, String> params = FacadeLogin.getLoginParams(getContext());

        return new HttpRequestParams("MobileUserRegister", "TerminalLogin", params);
    }
}
