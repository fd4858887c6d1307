/*
 * Fetches the ERP facade version in a background IntentService and stores it in the default
 * SharedPreferences under "ERPVersion". startVersionCheck puts the cookie key and the caller's
 * package name into the intent. onHandleIntent looks up the facade for that key and sends the
 * CloudVersion request only if the facade has a URL. The reply handler stores the version and
 * posts erpVersionLoaded, after which getErpVersion returns the stored value.
 */
package com.welritor.erp.library.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.core.NotificationCenter;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.HashMap;
import java.util.Map;

public class ERPVersionConfig extends IntentService {

    private static final String COOKIE_KEY = "COOKIEKEY";
    private static final String PACKAGE_NAME = "PACKAGE";

    public ERPVersionConfig() {
        super("ERPVersionConfig");
    }

    public static int getErpVersion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        // -1 covers three cases: never fetched, an empty reply, or a failed request.
        int version = preferences.getInt("ERPVersion", -1);
        return version;
    }

    public static void startVersionCheck(Context context, String cookieKey) {
        Intent intent = new Intent(context, ERPVersionConfig.class);
        intent.putExtra(COOKIE_KEY, cookieKey);
        intent.putExtra(PACKAGE_NAME, context.getPackageName());
        context.startService(intent);
    }

    private void requestFacadeVersion(Context context, String cookieKey, String packageName) {
        Map<String, String> params = new HashMap<>();
        params.put(PACKAGE_NAME, packageName);
        // The request is authenticated with the same cookie key used to find the facade, and its
        // only parameter is the package name.
        ERPRequestSender.sendRequest(context, cookieKey, AuthenticatedERPProtocol.create(cookieKey, "CloudVersion", "GetFacadeVersion", params), new ERPDelegate() {
            public void handleResult(String data, Exception error) {
                if (error == null) {
                    // An empty body and a request error both store -1. A non-numeric body is only
                    // logged and the previous value stays; for example, "12" stores 12, while
                    // "v12" keeps whatever was stored before.
                    if (TextUtils.isEmpty(data)) {
                        saveErpVersion(-1);
                    } else {
                        try {
                            int version = Integer.parseInt(data);
                            saveErpVersion(version);
                        } catch (NumberFormatException e) {
                            FileLog.e(e);
                        }
                    }
                } else {
                    saveErpVersion(-1);
                }
                // Posted after every reply, including one that cannot be parsed, so listeners are
                // notified even when the stored version did not change.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter2.erpVersionLoaded);
            }

            @Override
            public void run(Object result, Exception error) {
                // run forwards to handleResult, which expects the result to be a String.
                handleResult((String) result, error);
            }
        });
    }

    private static void saveErpVersion(int version) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
        preferences.edit().putInt("ERPVersion", version).commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String cookieKey = intent.getStringExtra(COOKIE_KEY);
        String packageName = intent.getStringExtra(PACKAGE_NAME);
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(cookieKey);
        // When the facade is missing or has no URL, nothing is sent and no notification is posted.
        if (facadesEntity != null && !TextUtils.isEmpty(facadesEntity.getUrl())) {
            requestFacadeVersion(getApplicationContext(), cookieKey, packageName);
        }
    }
}
