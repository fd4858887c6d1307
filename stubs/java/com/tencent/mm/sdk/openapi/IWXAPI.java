// Stand-in for the WeChat open SDK (not served): the API handle.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    /**
     * Hands WeChat's reply carried by the intent to the handler; false if the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
