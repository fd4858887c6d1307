package com.welritor.erp.chain.auth;

import android.content.Context;

import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ServerAddress;

public class ServerConfig extends ServerAddress {

    /**
     * Returns a fixed base URL, separate from the getServerUrl inherited from ServerAddress.
     */
    public static String getServerUrl2() {
        return "http://store.example/";
    }

    public static void syncChainConfig(Context context, AuthPreferences.AuthCallback callback) {
        AppModuleManager.loadConfig(context, callback);
    }

}
