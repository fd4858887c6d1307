/*
 * Keeps the company code, phone number, device-auth timestamp and a syncing flag in the default
 * SharedPreferences, and runs the device-auth sync that fetches the ERP configuration.
 * syncDeviceAuth passes AuthHeaderCache's header to syncAuthTimestamp. That method marks a sync as
 * started, posts device details to the DeviceAuth service and, from the reply, stores the
 * timestamp and applies the returned config to the "app_server" facade through SessionManager.
 * When a reply cannot be used, it clears the timestamp and removes that facade; the callback
 * receives true only when the configuration was applied.
 */
package com.welritor.erp.library.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;
import java.util.Map;

public class AuthPreferences {

    /**
     * 保存授权相关配置常量
     */
    private static final String COMPANY_CODE = "company_code";

    private static final String PHONE_NUMBER = "phone_number";

    /**
     * True from beginAuthSync until saveAuthTimestamp or finishAuthSync writes false;
     * isSyncingAuthTimestamp reads it.
     */
    private static final String SYNCING_AUTH_TIMESTAMP = "syncing_auth_timestamp";

    /**
     * An empty value means no device auth has completed, which is exactly what hasAuthTimestamp
     * tests.
     */
    private static final String AUTH_TIMESTAMP = "auth_timestamp";

    /**
     * 授权请求回调接口
     */
    public interface AuthCallback {

        /**
         * 鉴权请求回调
         *
         * @param success 请求是否成功
         * @param message 请求失败时的提示语
         */
        void onResult(boolean success, String message);
    }

    /**
     * The callback type the device-auth screens pass to syncDeviceAuth.
     */
    public interface SyncCallback extends AuthCallback {
    }

    /**
     * Saves the device-auth timestamp; "" drops it, so the next start syncs again.
     */
    public static void saveAuthInfo(String timestamp) {
        saveAuthTimestamp(timestamp);
    }

    /**
     * 获取本地保存的企业编码
     */
    public static final String getCompanyCode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        // Returns an empty string when no code has been saved, so buildAuthHeader then starts the
        // header with an empty field.
        String determineCode = preferences.getString(COMPANY_CODE, "");
        return determineCode;
    }

    /**
     * 根据传入的请求地址同步设备品牌/机型等信息，完成鉴权信息的获取
     *
     * @param requestAddress 请求地址
     */
    public static void syncDeviceAuth(Context mContext, String requestAddress, AuthCallback callback) {
        // The cached header is passed on as it is, including an empty string when no "app_server"
        // facade exists.
        syncAuthTimestamp(mContext, requestAddress, AuthHeaderCache.getInstance().getHeader(), callback);
    }

    public static void syncAuthTimestamp(final Context context, final String requestAddress, String authHeader, AuthCallback callback) {
        // Clears the stored timestamp and raises the syncing flag before the request, so a sync
        // that is cut off leaves hasAuthTimestamp false and isSyncingAuthTimestamp true.
        beginAuthSync();
        final AuthCallback authCallback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("ORGGUID", getCompanyCode());
        params.put("APPID", PackageNameHelper.getAppPackageName());
        // The second element of the returned pair is sent as DEVICEID and the first as
        // FINGERIDTEXT.
        Pair<String, String> androidIdAndFingerID = UniqueCode.createNewFingerID(context);
        String androidId = androidIdAndFingerID.second;
        params.put("DEVICEID", androidId);
        params.put("DEVICEOS", "Android");
        params.put("DEVICEOSVERSION", "Android " + Build.VERSION.SDK_INT);
        params.put("DEVICEINFO", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("FINGERIDTEXT", androidIdAndFingerID.first);
        params.put("TIMESTAMP", getAuthTimestamp());
        XProtocol protocol = new XProtocol(requestAddress, "DeviceAuth", "SyncAuthTimestamp", params).withToken(authHeader);
        XConnectionManager.getInstance().sendXRequest(XConnectionManager.getInstance().generateClassGuid(), protocol, new XDelegate() {
            @Override
            public void run(JsonNode data, Exception error) {
                String m = null;
                // On a transport error neither the timestamp nor the syncing flag is written here,
                // so the flag raised by beginAuthSync stays set.
                if (error == null) {
                    try {
                        if (data.has("TIMESTAMP")) {
                            String timestamp = data.get("TIMESTAMP").asText();
                            // Saving also clears the syncing flag. An empty TIMESTAMP is stored as
                            // empty and then handled by the failure path below.
                            saveAuthTimestamp(timestamp);
                            if (!TextUtils.isEmpty(timestamp)) {
                                JsonNode node = data.get("ERPCONFIG");
                                // The ERPCONFIG node goes to SessionManager. A false result means
                                // the node was rejected, so the "app_server" facade is removed and
                                // the callback gets a fixed message, while the received timestamp
                                // stays saved.
                                boolean succeeded = SessionManager.getInstance().applyFacadeFromJson(context, node);
                                if (succeeded) {
                                    authCallback.onResult(true, null);
                                    return;
                                } else {
                                    SessionManager.getInstance().removeFacades(new String[]{"app_server"});
                                    authCallback.onResult(false, "无效的ERP鉴权配置");
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        m = String.format("解析ERP鉴权配置异常!原因:%s", e.getMessage());
                    }
                    // Reached when TIMESTAMP is absent or empty, or when parsing threw. The
                    // timestamp is cleared and the facade removed, and the callback gets the
                    // exception text, or a null message when TIMESTAMP was missing or empty.
                    saveAuthTimestamp("");
                    SessionManager.getInstance().removeFacades(new String[]{"app_server"});
                } else {
                    m = String.format("同步ERP鉴权配置异常!原因:%s", error.getMessage());
                }
                authCallback.onResult(false, m);
            }
        });
    }

    public static final void setCompanyCode(String companyCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(COMPANY_CODE, companyCode);
        // The value is stored as given; normalizeCompanyCode is not applied here.
        edit.commit();
    }

    public static final String getPhoneNumber() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        // Returns an empty string when no number has been saved.
        String phoneNumber = preferences.getString(PHONE_NUMBER, "");
        return phoneNumber;
    }

    public static final void setPhoneNumber(String phoneNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(PHONE_NUMBER, phoneNumber);
        edit.commit();
    }

    public static final void beginAuthSync() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(AUTH_TIMESTAMP, "");
        edit.putBoolean(SYNCING_AUTH_TIMESTAMP, true);
        edit.commit();
    }

    /**
     * Writes the timestamp and clears the syncing flag in one commit, so any reply that
     * syncAuthTimestamp handles without a transport error ends the sync state.
     */
    public static final void saveAuthTimestamp(String timestamp) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(AUTH_TIMESTAMP, timestamp);
        edit.putBoolean(SYNCING_AUTH_TIMESTAMP, false);
        edit.commit();
    }

    public static final String getAuthTimestamp() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        String timestamp = sharedPrefs.getString(AUTH_TIMESTAMP, "");
        return timestamp;
    }

    /**
     * 格式化编码(去除空格，全部大写)
     *
     * @param code 原始编码
     * @return 格式化后的编码
     */
    public static String normalizeCompanyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        // Example: " ab c1 " becomes "ABC1". Null or empty input gives an empty string, and only
        // space characters are removed from inside the code, so inner tabs stay.
        return code.trim().replace(" ", "").toUpperCase();
    }

    public static final boolean isSyncingAuthTimestamp() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        boolean isSyncing = sharedPrefs.getBoolean(SYNCING_AUTH_TIMESTAMP, false);
        return isSyncing;
    }

    /**
     * Clears only the flag and leaves whatever timestamp is stored.
     */
    public static final void finishAuthSync() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(SYNCING_AUTH_TIMESTAMP, false);
        edit.commit();
    }

    public static final boolean hasAuthTimestamp() {
        String timestamp = getAuthTimestamp();
        return !TextUtils.isEmpty(timestamp);
    }

    /**
     * 清空当前鉴权记录
     */
    public static void resetAuth() {
        // Without an "app_server" facade nothing is removed, but the header cache is still
        // invalidated.
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("app_server");
        if (facadesEntity != null) {
            Pair<String, String> tokenHash = facadesEntity.handleToken();
            if (tokenHash != null && tokenHash.first != null) {
                // The second half of the token is blanked and the first half kept before the
                // facade is removed.
                SessionManager.getInstance().setFacadeToken("app_server", tokenHash.first, "");
            }
            SessionManager.getInstance().removeFacades(new String[]{"app_server"});
        }
        // The next getHeader rebuilds the header. With the facade gone, buildAuthHeader returns an
        // empty string.
        AuthHeaderCache.getInstance().invalidate();
    }
}
