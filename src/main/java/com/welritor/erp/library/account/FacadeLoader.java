/*
 * Asks the facade which application server URL serves this device and app, caches that URL and
 * reports the outcome to a Handler. The request is an authenticated GetTerminalAppServer call that
 * carries the device id and package name; its reply is parsed as a string map, and the callback
 * reads the FACADEURL entry from it.
 */
package com.welritor.erp.library.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;

public class FacadeLoader {

    /**
     * handler must not be null, because every outcome is sent with sendToTarget. what=0 carries
     * the URL after it is cached, what=1 means the reply had no non-empty FACADEURL, and what=2
     * carries the transport error text.
     */
    public static void loadFacadeUrl(final Context context, final Handler handler) {
        HashMap<String, String> authParameters = new HashMap<>();

        authParameters.put("DEVICEID", DeviceIdProvider.getDeviceId(context));
        authParameters.put("APPPACKAGE", PackageNameHelper.getPackageName(context));
        JsonParser jsonParser = new JsonParser(new TypeToken<HashMap<String, String>>() {
        });
        Message message = FacadeLogin.buildAuthMessage("GetTerminalAppServer", authParameters, jsonParser);
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message reply, Message error) {
                if (error == null) {
                    HashMap result = (HashMap) ((ResponseProtocol) reply.protocol).getResponse();
                    String facadeUrl = null;
                    // A null map, an empty map or a missing key all leave facadeUrl null, which is
                    // then reported as what=1.
                    if ((result != null) && (result.size() > 0) && result.containsKey("FACADEURL")) {
                        facadeUrl = (String) result.get("FACADEURL");
                    }
                    if (TextUtils.isEmpty(facadeUrl)) {
                        android.os.Message.obtain(handler, 1).sendToTarget();
                    } else {
                        cacheFacadeUrl(context, facadeUrl);
                        android.os.Message.obtain(handler, 0, facadeUrl).sendToTarget();
                    }
                } else {
                    android.os.Message.obtain(handler, 2, error.msg).sendToTarget();
                }
            }
        };
        FacadeClient.requestFacade(context, message, callback, FacadeLogin.createAuthTokenHandler(context));
    }

    /**
     * Stores the URL under "facade_app", the same key that BIReportActivity uses as its default
     * target key.
     */
    private static void cacheFacadeUrl(Context context, String url) {
        SessionManager.getInstance().saveFacade("facade_app", url);
    }
}
