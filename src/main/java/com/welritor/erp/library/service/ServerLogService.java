/*
 * Uploads a runtime log for each start command. A non-empty "log" extra is sent as is; otherwise
 * uploadDeviceInfo builds a JSON record of the facade_app login and device, and sends that.
 * uploadLog adds the version, device id, package, collected app and device info, and the terminal
 * login GUIDs, then sends them to WriteTerminalTrack through the facade_terminal sender. Non-empty
 * server replies and errors go to the local crash log. The service then stops for the start id
 * that was current when the request was sent. onDestroy cancels the most recent request.
 */
package com.welritor.erp.library.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.reflect.TypeToken;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.erp.extend.crash.CrashHandler;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.db.entity.LoginInfo;
import com.welritor.erp.library.http.ErpRequestSender;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.http.StringRetryRequest;
import com.welritor.erp.library.utils.AppVersionHelper;
import com.welritor.erp.library.utils.DateConverter;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.JsonUtil;
import com.welritor.rcp.utils.StringHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 运行时日志上传服务
 */
public class ServerLogService extends Service {
    /**
     * Holds only the latest request; a newer upload replaces it, so onDestroy cancels only that
     * one.
     */
    private StringRetryRequest request;
    private final IBinder binder = new LogBinder();
    /**
     * Set in onStartCommand before uploading starts, so uploadLog can capture the id; it is -1
     * before any start.
     */
    private int lastStartId = -1;

    public void uploadDeviceInfo(Context context) {
        // Reads the facade_app session, while uploadLog reads facade_terminal for its GUIDs.
        LoginInfo loginInfo = SessionManager.getInstance().getSession("facade_app").getLoginInfo();
        HashMap<String, Object> loginRecord = new HashMap<>();

        loginRecord.put("登录人", loginInfo.OperatorCode + "-" + loginInfo.OperatorName);
        loginRecord.put("组织机构", loginInfo.OrgCode + "-" + loginInfo.OrgName);
        loginRecord.put("设备ID", DeviceIdProvider.getDeviceId(context));
        loginRecord.put("登录时间", DateConverter.formatOrNull(new Date(), "yyyy-MM-dd HH:mm:ss"));

        // If serialization fails, nothing is uploaded and this method does not stop the service.
        try {
            uploadLog(context, JacksonMapper.getInstance().writeValueAsString(loginRecord));
        } catch (JsonProcessingException ex) {

        }
    }

    /**
     * A null log is sent as "". If the version cannot be read, VERSIONCODE is 0. ORGGUID and
     * OPERATORGUID are empty without a facade_terminal login. Either response stops the service
     * unless a later start command has arrived.
     */
    public void uploadLog(Context context, String log) {
        if (StringHelper.isNullOrEmpty(log)) {
            log = "";
        }
        Map<String, Object> params = new HashMap<>();
        int versionCode = 0;
        try {
            versionCode = AppVersionHelper.getVersionCode(context);
        } catch (PackageManager.NameNotFoundException ex) {
        }
        params.put("VERSIONCODE", versionCode);
        params.put("DEVICEID", DeviceIdProvider.getDeviceId(context));
        params.put("PACKAGE", PackageNameHelper.getPackageName(context));
        params.put("PUBLICLOG", log);

        // LinkedHashMap keeps AppMap ahead of DeviceMap in the serialized PRIVATELOG.
        LinkedHashMap<String, String> crashInfo = new LinkedHashMap<>();
        CrashHandler.putInfo(crashInfo, "AppMap", CrashHandler.collectAppsInfo(context));
        CrashHandler.putInfo(crashInfo, "DeviceMap", CrashHandler.collectDevicesInfo(context));

        params.put("PRIVATELOG", JsonUtil.toJson(crashInfo));

        LoginInfo loginInfo = SessionManager.getInstance().getSession("facade_terminal").getLoginInfo();
        params.put("ORGGUID", loginInfo != null ? loginInfo.OrgGuid : "");
        params.put("OPERATORGUID", loginInfo != null ? loginInfo.OperatorGuid : "");


        HttpRequestParams requestParams = new HttpRequestParams("PostAppCrash.aspx", "WriteTerminalTrack", params);
        ErpRequestSender sender = ErpRequestSender.create("facade_terminal");
        // Copied into a final local because the callback runs later, when lastStartId may already
        // belong to a newer start.
        final int startId = lastStartId;
        request = sender.send(context, requestParams, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // The reply is a JSON string; an empty string means success, and any other text is
                // an error message to record.
                String result = JsonUtil.fromJson(response, new TypeToken<String>() {
                });
                if (!TextUtils.isEmpty(result)) {
                    CrashHandler.writeCrash(getApplicationContext(), "日志异常:" + result);
                }
                stopSelf(startId);
            }

            @Override
            public void onError(NetroidError error) {
                CrashHandler.writeCrash(getApplicationContext(), "日志异常:" + error.toString());
                stopSelf(startId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored first so the upload started below captures this start's id.
        lastStartId = startId;
        String log = null;
        if (intent != null) {
            log = intent.getStringExtra("log");
        }
        try {
            if (TextUtils.isEmpty(log)) {
                uploadDeviceInfo(getApplicationContext());
            } else {
                uploadLog(getApplicationContext(), log);
            }
        } catch (Exception ex) {
            CrashHandler.writeCrash(getApplicationContext(), "日志异常:" + ex.toString());
            stopSelf();

        }
        // The system may restart the service with a null intent; the null check above then falls
        // through to a device info upload.
        return START_STICKY;
    }

    /**
     * Has no members; binding gives a client nothing beyond a connection to the service.
     */
    public class LogBinder extends Binder {

    }
}
