/*
 * Tells the server a message was read by sending "MarkMessageReaded" on "CloudBaseFacade" over the
 * "facade_app" channel, with the guid as its only parameter. A null or empty guid sends nothing;
 * the reply goes to the empty onMarked hook and errors are dropped, so callers get no result.
 */
package com.welritor.erp.library.ui.message;

import android.content.Context;

import com.welritor.erp.library.http.ErpRequests;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

public class MessageReadMarker {
    public static void markRead(Context context, String guid) {
        if (!StringHelper.isNullOrEmpty(guid)) {
            HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", "MarkMessageReaded", guid);
            ErpRequests.request(context, "facade_app", params, new Listener<String>() {

                @Override
                public void onSuccess(String response) {
                    onMarked(response);
                }

                @Override
                public void onError(NetroidError error) {

                }

                /**
                 * 消息已标记为已读
                 *
                 * @param response 服务端返回内容
                 */
                public void onMarked(String response) {
                }
            });
        }
    }
}
