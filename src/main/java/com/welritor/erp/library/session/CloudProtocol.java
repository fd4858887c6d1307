/*
 * Extends XProtocol so each request also carries a fixed version, the app package name, a device
 * id from the device fingerprint and the user guid.
 */
package com.welritor.erp.library.session;

import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.Map;

public class CloudProtocol extends XProtocol {

    public CloudProtocol(String rootUrl, String api, String methodName, Map<String, Object> params) {
        super(rootUrl, api, methodName, params);
    }

    @Override
    public HttpParams createParams() {
        HttpParams requestParams = super.createParams();
        requestParams.put("Version", "1.0.0");
        requestParams.put("ApplicationId", PackageNameHelper.getAppPackageName());
        Pair<String, String> uniqueId = UniqueCode.createNewFingerID(ApplicationLoader.applicationContext);
        String deviceId = uniqueId.second;
        requestParams.put("DeviceId", deviceId);
        // mToken is inherited from XProtocol. A null or empty token is sent as an empty UserGuid,
        // so the key is never left out.
        requestParams.put("UserGuid", TextUtils.isEmpty(mToken) ? "" : mToken);
        return requestParams;
    }

}
