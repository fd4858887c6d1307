/*
 * Chooses the ERP server URL: the built-in address in debug mode, otherwise the "app_server"
 * facade's URL. When that facade is missing, it is first created with the built-in address.
 */
package com.welritor.erp.library.config;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

public class ServerAddress {

    private static final String ADDRESS = "http://im.appserver.example/app/";

    /**
     * The flag is static and not persisted, so it goes back to false when the process restarts.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debugMode) {
        ServerAddress.debugMode = debugMode;
    }

    /**
     * 获得ERP服务器地址
     *
     * @return 请求用的ERP服务器地址
     */
    public static String getServerUrl() {
        String url;
        if (debugMode) {
            url = ADDRESS;
        } else {
            FacadesEntity facadesEntity = SessionManager.getInstance().getFacade("app_server");
            if (facadesEntity == null) {
                resetServerUrl();
                facadesEntity = SessionManager.getInstance().getFacade("app_server");
            }
            // Falls back to the built-in address if saving the facade still left none.
            url = facadesEntity == null ? ADDRESS : facadesEntity.getUrl();
        }
        return url;
    }

    /**
     * 还原为默认内置的ERP服务器地址
     */
    public static void resetServerUrl() {
        SessionManager.getInstance().saveFacade("app_server", ADDRESS);
    }
}
