/*
 * Extends ServerAddress with alias getters that all return getServerUrl, a fixed second store
 * address, a debug-mode setter, and a config sync that delegates to AppModuleManager.loadConfig.
 */
package com.welritor.erp.chain.auth;

import android.content.Context;

import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ServerAddress;

public class ServerConfig extends ServerAddress {

    public static String getServerUrl2() {
        return "http://store.example/";
    }

    /**
     * The app-server base URL (ending in /app/), as getServerUrl; the callers use these names for
     * the same server.
     */
    public static String getFacadeUrl() {
        return getServerUrl();
    }

    public static String getFacadeName() {
        return getServerUrl();
    }

    public static String getServerAddress() {
        return getServerUrl();
    }

    public static String getFacadeServer() {
        return getServerUrl();
    }

    public static String getServiceName() {
        return getServerUrl();
    }

    /**
     * Forwards to the inherited setDebugMode.
     */
    public static void setDebug(boolean debug) {
        setDebugMode(debug);
    }

    /**
     * Unlike CompanyPrefs.syncChainConfig, this loads module config through AppModuleManager and
     * reports through an AuthPreferences callback.
     */
    public static void syncChainConfig(Context context, AuthPreferences.AuthCallback callback) {
        AppModuleManager.loadConfig(context, callback);
    }

}
