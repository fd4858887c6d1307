/*
 * Background service that sends the device's push token to the server's handle/uploadDeviceToken
 * endpoint. Each intent is processed on the IntentService worker thread. The service reads the
 * PUSHTOKEN extra, adds the app id, device id and a device description, and attaches the cached
 * auth header. It then hands the request to XConnectionManager. Failures, whether thrown while
 * building the request or reported to the delegate, are only logged here.
 */
package com.welritor.erp.library.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.log.FileLog;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;
import java.util.Map;

public class UploadPushTokenService extends IntentService {

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread.
     */
    public UploadPushTokenService(String name) {
        super(name);
    }

    /**
     * The system needs this no-argument constructor to create the service from an Intent, and it
     * names the worker thread.
     */
    public UploadPushTokenService() {
        super("UploadPushTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null) {
                // A missing extra gives a null token, which is still sent.
                String pushToken = intent.getStringExtra("PUSHTOKEN");
                Map<String, Object> params = new HashMap<>();
                params.put("APPID", PackageNameHelper.getPackageNameOrEmpty(getApplicationContext()));
                // The device id is the second element of the pair that
                // UniqueCode.createNewFingerID returns.
                params.put("DEVICEID", UniqueCode.createNewFingerID(getApplicationContext()).second);
                String osVersion = "Android " + Build.VERSION.SDK_INT;
                // DEVICEINFO is separated by semicolons, for example "Android
                // 28;<manufacturer>;<model>" on SDK level 28.
                params.put("DEVICEINFO", osVersion + ";" + Build.MANUFACTURER + ";" + Build.MODEL);
                params.put("PUSHTOKEN", pushToken);

                XProtocol request = new XProtocol(ServerAddress.getServerUrl(), "handle", "uploadDeviceToken", params);
                request.withToken(AuthHeaderCache.getInstance().getHeader());
                XConnectionManager.getInstance().sendXRequest(request, new XDelegate() {
                    @Override
                    public void run(JsonNode response, Exception error) {
                        if (error != null) {
                            FileLog.e("Upload Push Token ERROR,cause:" + error.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            FileLog.e("Upload Push Token ERROR,cause:" + e.getMessage());
        }
    }
}
