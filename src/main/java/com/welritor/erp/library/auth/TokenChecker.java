/*
 * Asks the server whether the cached auth header is still a valid login token, and reports a
 * Boolean through a LoginCallbacks.ResultCallback. The CheckToken call sends an empty argument map
 * through XConnectionManager under the caller's guid, with the token attached to the protocol. The
 * asynchronous XDelegate turns the reply into true, false or an error result.
 */
package com.welritor.erp.library.auth;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.request.RObject;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ServerAddress;

import java.util.Map;

public class TokenChecker {

    public static void checkToken(int guid, final LoginCallbacks.ResultCallback<Boolean> callback) {
        Map<String, Object> data = new FacadeArgs.MapBuilder().build();
        XProtocol protocol = new XProtocol(ServerAddress.getServerUrl(), "handle", "CheckToken", data);
        String token = AuthHeaderCache.getInstance().getHeader();
        protocol.withToken(token);
        XConnectionManager.getInstance().sendXRequest(guid, protocol, new XDelegate() {
            @Override
            public void run(JsonNode rsp, Exception err) {
                // An error whose message is UNLOGIN, in any letter case, means not logged in and
                // is reported as a plain false. A null message becomes an empty string, so it
                // falls to the error result.
                if (err != null) {
                    String message = err.getMessage();
                    String error = message == null ? "" : message.toUpperCase();
                    if (TextUtils.equals("UNLOGIN", error)) {
                        if (callback != null) {
                            callback.onResult(new RObject<>(false));
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(RObject.<Boolean>createError(err));
                        }
                    }
                } else if (rsp != null && rsp.has("DATA")) {
                    String result = rsp.get("DATA").asText();
                    if (callback != null) {
                        callback.onResult(new RObject<>(TextUtils.equals("1", result)));
                    }
                }
            }
        });
    }
}
