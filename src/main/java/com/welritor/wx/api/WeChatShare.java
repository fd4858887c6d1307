/*
 * Holds one process-wide sharer that reads a WeChat app id from the manifest meta-data key
 * "wx_app_id". When an id is found, it registers with the WeChat SDK. Every public share overload
 * goes through sendWebpage, which builds a webpage message and differs only in the target scene:
 * chat session, timeline or favorites. If no id was found, no API object exists and each share
 * returns false.
 */
package com.welritor.wx.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShare {

    /**
     * Double-checked locking makes sure only the first caller's context builds the instance;
     * contexts passed on later calls are ignored.
     */
    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            synchronized (WeChatShare.class) {
                if (instance == null) {
                    instance = new WeChatShare(context);
                }
            }
        }
        return instance;
    }

    /**
     * volatile lets the unsynchronized first check see a fully constructed instance published by
     * another thread.
     */
    private static volatile WeChatShare instance = null;

    private String appId;
    private IWXAPI api;


    private WeChatShare(Context context) {
        ApplicationInfo appInfo = null;
        // If the package lookup fails, the error is only logged and appId stays null.
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            Bundle metaData = appInfo.metaData;
            appId = metaData.getString("wx_app_id");
        }

        // With no id, register is skipped, so api stays null for the life of the singleton.
        if (!TextUtils.isEmpty(appId)) {
            register(context, appId);
        }
    }

    private boolean sendWebpage(String webpage, String title, String description, String extdata, byte[] thumb, int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpage;

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = description;
        // A null extdata is sent as "" rather than null.
        mediaMessage.messageExt = extdata == null ? "" : extdata;
        // The thumbnail is only set when given, so the message keeps its own default otherwise.
        if (thumb != null) {
            mediaMessage.thumbData = thumb;
        }

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The transaction label is "webpage" followed by the current millis, e.g. "webpage12345".
        request.transaction = WxUtils.withTimestamp("webpage");
        request.message = mediaMessage;
        request.scene = scene;
        // The null check short-circuits, so an unregistered instance returns false without calling
        // sendReq.
        return api != null && api.sendReq(request);
    }

    /**
     * Returns null when no app id was found at construction.
     */
    public IWXAPI getApi() {
        return api;
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialized.
     */
    protected void register(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public boolean shareToSession(String webpage, String title, String description, String extdata, byte[] thumb) {
        return sendWebpage(webpage, title, description, extdata, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean shareToSession(String webpage, String title, String description, byte[] thumb) {
        // The four-argument overloads pass "" as extdata.
        return shareToSession(webpage, title, description, "", thumb);
    }

    public boolean shareToTimeline(String webpage, String title, String description, String extdata, byte[] thumb) {
        return sendWebpage(webpage, title, description, extdata, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean shareToTimeline(String webpage, String title, String description, byte[] thumb) {
        return shareToTimeline(webpage, title, description, "", thumb);
    }

    public boolean shareToFavorite(String webpage, String title, String description, String extdata, byte[] thumb) {
        return sendWebpage(webpage, title, description, extdata, thumb, SendMessageToWX.Req.WXSceneFavorite);
    }

    public boolean shareToFavorite(String webpage, String title, String description, byte[] thumb) {
        return shareToFavorite(webpage, title, description, "", thumb);
    }
}
