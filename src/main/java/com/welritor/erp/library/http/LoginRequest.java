/*
 * Builds the arguments for the facade login call from the stored facade entity: its database
 * number, the user code and password that handleToken returns, and a fixed client type.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.util.Pair;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.rcp.http.HttpRequestParams;

import java.util.HashMap;

public class LoginRequest extends AuthRequestBase {

    public LoginRequest(Context context, String facadeName) {
        super(context, facadeName);
    }

    @Override
    public HttpRequestParams buildParams() {
        Context context = getContext();
        String name = getFacadeName();
        // getFacade must return an entity for this facade name; a null one throws when handleToken
        // is called.
        FacadesEntity entity = SessionManager.getInstance().getFacade(name);
        Pair pair = entity.handleToken();
        HashMap params = new HashMap<>();
        params.put("dbNumber", entity.getDbNumber());
        params.put("userCode", pair.first);
        params.put("pwd", pair.second);
        params.put("ClientType", "Android");

        return new HttpRequestParams("login", "login", params);
    }
}
