/*
 * Process-wide holder for the instant-messaging session: it stores the IM app key encrypted in the
 * default shared preferences, logs in to the IM server and keeps a short list of home-screen
 * notices. Login runs as a chain: syncLoginOtherData fetches credentials from the app server,
 * loginHx signs in with them, and on success syncRobotContacts pulls robot contacts into the local
 * database. Outcomes go out as CloudMessageEvent and HomeNoticeEvent on RxBus, while loggedIn and
 * errorMessage hold the latest state.
 */
package com.welritor.erp.chain.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.IMHelper;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.helper.AESHelper;
import com.welritor.android.helper.Base64Helper;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.event.CloudMessageEvent;
import com.welritor.erp.chain.event.HomeNoticeEvent;
import com.welritor.erp.chain.ui.dashboard.items.EmptyItem;
import com.welritor.erp.chain.ui.dashboard.items.KeyValueItem;
import com.welritor.erp.chain.ui.dashboard.items.MemberFaceItem;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.ui.AppUpdater;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;

public class CloudMessageManager {

    /**
     * Double-checked locking in getInstance relies on volatile; without it, another thread could
     * see the reference before the constructor's writes.
     */
    private static volatile CloudMessageManager instance = null;
    /**
     * Holds the newest notice first and is capped at two by trimNotices; fillNotices and
     * hasNotices read it.
     */
    private final LinkedList<KeyValueItem> notices = new LinkedList<>();
    /**
     * Set true only by a successful IM login, and reset to false when syncLoginOtherData starts a
     * new attempt.
     */
    public boolean loggedIn = false;
    /**
     * Null after a success or when a sync starts; otherwise the failure branches set it before
     * posting CloudMessageEvent.
     */
    public String errorMessage;

    CloudMessageManager() {

    }

    public static CloudMessageManager getInstance() {
        // Reading the volatile field into a local once means the already-created path makes a
        // single volatile read.
        CloudMessageManager localInstance = instance;
        if (localInstance == null) {
            synchronized (CloudMessageManager.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and taking the lock.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CloudMessageManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Encodes the UTF-8 bytes with Base64Helper, then AES-encrypts that text to hex, keyed by the
     * second element of the UniqueCode.createNewFingerID pair. Any exception is logged and the
     * empty string is returned, so a failed save stores an empty value.
     */
    private static String encryptKey(Context context, String value) {
        String result = "";
        try {
            String base64Str = Base64Helper.encrypt(value.getBytes(Charset.forName("utf-8")));
            String encryptKey = UniqueCode.createNewFingerID(context).second;
            result = AESHelper.encryptToHex(encryptKey, base64Str);
        } catch (Exception e) {
            AppUpdater.log("CloudMessageConfig", "encryptKey error! " + e.getMessage());
        }
        return result;
    }

    /**
     * Reverses encryptKey: it AES-decrypts with the same fingerprint-derived key, Base64-decodes,
     * then reads the bytes as UTF-8. Any failure is logged and yields the empty string.
     */
    private static String decryptKey(Context context, String value) {
        String result = "";
        try {
            String encryptKey = UniqueCode.createNewFingerID(context).second;
            String decryptValue = AESHelper.decrypt(encryptKey, value);
            byte[] bytes = Base64Helper.decrypt(decryptValue);
            result = new String(bytes, Charset.forName("utf-8"));
        } catch (Exception e) {
            AppUpdater.log("CloudMessageConfig", "decryptKey error! " + e.getMessage());
        }
        return result;
    }

    private void trimNotices() {
        // Drops items from the tail, the oldest end. With two notices stored, a third added by
        // addFirst removes the earliest one and leaves the two newest.
        while (notices.size() > 2) {
            notices.removeLast();
        }
    }

    public String getCloudMessageKey(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // On first use the default key is saved in encrypted form, so later reads find a stored
        // value.
        if (!sharedPreferences.contains("cloud_message_key")) {
            saveCloudMessageKey(context, "CLOUD_MESSAGE_KEY_PLACEHOLDER");
        }
        String value = sharedPreferences.getString("cloud_message_key", "");
        // An empty stored value, including the one a failed encryption leaves behind, falls back
        // to the default key without decrypting.
        if (TextUtils.isEmpty(value)) {
            value = "CLOUD_MESSAGE_KEY_PLACEHOLDER";
        } else {
            // A value that can't be decrypted comes back as the empty string and is returned as
            // is.
            value = CloudMessageManager.decryptKey(context, value);
        }
        return value;
    }

    /**
     * The IM app key is the stored cloud message key.
     */
    public String getAppKey(Context context) {
        return getCloudMessageKey(context);
    }

    public void saveCloudMessageKey(Context context, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The caller's plain value is replaced by its encrypted hex form, and only that form
        // reaches the preferences.
        value = CloudMessageManager.encryptKey(context, value);
        // commit writes synchronously, and its boolean result is ignored.
        sharedPreferences.edit().putString("cloud_message_key", value).commit();
    }

    public void addNoticeFromMessage(EMMessage message) {
        MessageObject.CustomMessageData customMessageData = new MessageObject.CustomMessageData(message);
        // Only CELL messages become notices, built from the sender id, the user name and the DATA
        // extension. The HomeNoticeEvent below is still posted for every message.
        if (TextUtils.equals(customMessageData.customMessageType, "CELL")) {
            MemberFaceItem faceItem = new MemberFaceItem(message.getFrom(), message.getUserName(), customMessageData.getMessageExtend("DATA"));
            notices.addFirst(faceItem);
            trimNotices();
        }
        RxBus.getDefault().post(new HomeNoticeEvent());
    }

    /**
     * A null item is ignored and posts no event; an item missing from the list still triggers
     * HomeNoticeEvent.
     */
    public void removeNotice(KeyValueItem keyValueItem) {
        if (keyValueItem != null) {
            notices.remove(keyValueItem);
            RxBus.getDefault().post(new HomeNoticeEvent());
        }
    }

    public void loginHx(final String userName, final String password) {
        // The company code from AuthPreferences goes to IMHelper.login along with the user name
        // and password.
        final String companyCode = AuthPreferences.getCompanyCode();
        Log.d("loginHx", "====>" + companyCode);
        IMHelper.getInstance().login(companyCode, userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // State is set on the SDK callback thread before the hop to the UI thread, so the
                // event posted there carries loggedIn as true.
                loggedIn = true;
                errorMessage = null;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        RxBus.getDefault().post(new CloudMessageEvent(0, loggedIn));
                        // Robot contacts are synced only after a successful login, and the request
                        // starts from the UI thread.
                        syncRobotContacts();
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                // loggedIn is left as it was, so after syncLoginOtherData it stays false and the
                // event reports failure along with this message.
                errorMessage = "连接消息服务器异常！";
                RxBus.getDefault().post(new CloudMessageEvent(0, loggedIn));
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * Each notice is followed by an EmptyItem, so two notices add four entries: notice, empty,
     * notice, empty.
     */
    public void fillNotices(Items mItems) {
        for (KeyValueItem keyValueItem : notices) {
            mItems.add(keyValueItem);
            mItems.add(new EmptyItem());
        }
    }

    public void syncLoginOtherData() {
        // State is reset first, so the events posted below report this attempt's result rather
        // than an earlier one.
        loggedIn = false;
        errorMessage = null;
        Map<String, Object> args = new FacadeArgs.MapBuilder()
                .build();
        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl(), "handle", "syncLoginOtherData", args);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception error) {
                if (error == null) {
                    // The app server reports failure with an ERROR field. Without one, ID and PWD
                    // are used as the IM user name and password.
                    if (!response.has("ERROR")) {
                        String userName = response.get("ID").asText();
                        String password = response.get("PWD").asText();
                        loginHx(userName, password);
                    } else {
                        errorMessage = response.get("ERROR").asText();
                        RxBus.getDefault().post(new CloudMessageEvent(0, loggedIn));
                    }
                } else {
                    // A transport error gets a fixed message instead of the exception text.
                    errorMessage = "获取消息服务器配置信息异常！";
                    RxBus.getDefault().post(new CloudMessageEvent(0, loggedIn));
                }
            }
        });
    }

    public void syncRobotContacts() {
        Log.d("syncCloudMessageContact", "====>syncCloudMessageContact");
        // The last-sync time kept by MessagesStorage is sent as LASTTIME.
        long lastTime = MessagesStorage.getInstance().getSyncContactUpdated();
        Map<String, Object> args = new FacadeArgs.MapBuilder()
                .put("LASTTIME", lastTime)
                .build();
        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl(), "handle", "syncRobotList", args);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception error) {
                if (error == null) {
                    if (!response.has("ERROR")) {
                        List<ContactEntity> contactList = new ArrayList<>();
                        // The response is read as a JSON array, and each element becomes a
                        // ContactEntity flagged as a robot.
                        for (int i = 0, len = response.size(); i < len; ++i) {
                            ContactEntity entity = new ContactEntity(response.get(i));
                            entity.setRobot(true);
                            contactList.add(entity);
                        }
                        // An empty list writes nothing and posts no event; errors in either branch
                        // below are only logged and never reach subscribers.
                        if (contactList.size() > 0) {
                            MessagesStorage.getInstance().updateContactForDB(contactList);
                            RxBus.getDefault().post(new CloudMessageEvent(1));
                        }
                    } else {
                        AppUpdater.log("syncRobotList", response.get("ERROR").asText());
                    }
                } else {
                    AppUpdater.log("syncRobotList", error.getMessage());
                }
            }
        });
    }

    public boolean hasNotices() {
        return notices.size() > 0;
    }
}
