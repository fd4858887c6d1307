/*
 * Keeps the terminal settings as AES-encrypted JSON under "data" in the "terminal" preferences,
 * with the device id as the key. loadTerminal decrypts that value and parses it into a Terminal.
 * isTerminalConfigured treats a missing terminal, a test terminal, or one without a code or
 * password as unconfigured. clearTerminal empties the stored value.
 */
package com.welritor.erp.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.library.model.Terminal;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.utils.AESUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TerminalConfig {

    public static Terminal loadTerminal(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String configString = prefs.getString("data", "");
        Terminal terminal = null;
        // An empty stored value means no terminal, and the method returns null.
        if (!TextUtils.isEmpty(configString)) {
            Gson gson = new Gson();
            String key = getEncryptionKey(context);
            String decrypted;
            try {
                decrypted = decryptConfig(key, configString);
            } catch (Exception e) {
                // A decryption failure shows a toast and returns null instead of throwing.
                MessageDialogs.showShortToastMessage(context, "解析配置信息异常:" + e.getMessage());
                return null;
            }
            terminal = gson.fromJson(decrypted, Terminal.class);
        }
        return terminal;
    }

    public static String getServerUrl() {
        return "http://terminal.example:92/Terminals/";
    }

    private static String decryptConfig(String key, String decrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AESUtils.decrypt(key, decrypt);
    }

    public static boolean clearTerminal() {
        // Writes an empty string instead of removing the key, which loadTerminal reads as no
        // terminal.
        return getPrefs(ApplicationLoader.applicationContext).edit().putString("data", "").commit();
    }

    public static boolean isTerminalConfigured(Context context) {
        Terminal terminal = loadTerminal(context);
        // For example, a terminal with both code and password set but isTest true still counts as
        // not configured.
        boolean isTest = terminal == null || terminal.isTest || TextUtils.isEmpty(terminal.code) || TextUtils.isEmpty(terminal.password);
        return !isTest;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("terminal", Context.MODE_PRIVATE);
    }

    private static String getEncryptionKey(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
