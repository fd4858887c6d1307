/*
 * Stores the remember-me credentials. saveCredentials takes the user and password stored on a
 * facade, joins them with a "|@" separator, AES-encrypts the result with the device id as the key
 * and writes it under "pass" in the "rememberme" preferences. loadCredentials reverses these steps
 * and returns the pair.
 */
package com.welritor.erp.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.utils.AESUtils;

public class RememberMe {

    public static Pair<String, String> loadCredentials(Context context) {
        String privateKey = DeviceIdProvider.getDeviceId(context);
        String password = getStoredPass(context);
        // An empty stored value means nothing was saved, so the method returns null and leaves
        // storage untouched.
        if (!TextUtils.isEmpty(password)) {
            try {
                password = AESUtils.decrypt(privateKey, password);
            } catch (Exception ignored) {
                // A value that fails to decrypt returns null but is left in storage.
                return null;
            }
            if (!TextUtils.isEmpty(password)) {
                // The split must give exactly two parts. For example, "u|@pw" gives user "u" and
                // password "pw", while a password containing "|@" gives three parts and is
                // rejected.
                String[] array = password.split("\\|@");
                if (array != null && array.length == 2) {
                    return new Pair<>(array[0], array[1]);
                }
            }
            // Data that decrypted but has the wrong shape is wiped so it is not read again.
            clearCredentials();
        }
        return null;
    }

    public static void clearCredentials() {
        SharedPreferences prefs = getPrefs(ApplicationLoader.applicationContext);
        if (prefs != null) {
            // commit writes synchronously, and clear removes every key in this preferences file.
            prefs.edit().clear().commit();
        }
    }

    public static boolean saveCredentials(Context context, String facade) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(facade);
        Pair<String, String> credentials = facadesEntity.handleToken();
        if (credentials != null) {
            String username = credentials.first;
            String password = credentials.second;
            String key = DeviceIdProvider.getDeviceId(context);
            String plainText = username + "|@" + password;
            String encryptedPass = null;
            try {
                encryptedPass = AESUtils.encrypt(key, plainText);
                return getPrefs(context).edit().putString("pass", encryptedPass).commit();
            } catch (Exception e) {
                // An encryption or write error is shown as a toast, and the method returns false.
                MessageDialogs.showShortToastMessage(context, e.toString());
            }
        }
        return false;
    }

    public static boolean hasCredentials(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs != null && !TextUtils.isEmpty(prefs.getString("pass", ""));
    }

    private static String getStoredPass(Context context) {
        return getPrefs(context).getString("pass", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rememberme", Context.MODE_PRIVATE);
    }
}
