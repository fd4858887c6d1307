/*
 * Maps a facade name to its request endpoint by reading the facade's stored URL from
 * SessionManager and appending "/Request.axd".
 */
package com.welritor.erp.library.http;

import android.text.TextUtils;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.rcp.http.NetroidLog;

public class RequestUrls {

    public static String getRequestUrl(String facadeName) {
        FacadesEntity entity = SessionManager.getInstance().getFacade(facadeName);
        String endPointUrl = "";
        if (entity != null && !TextUtils.isEmpty(entity.getUrl())) {
            endPointUrl = entity.getUrl();
        } else {
            // Reached when the facade is unknown or has no URL; the result is then empty.
            NetroidLog.e("未能找到缓存cookie");
        }
        return appendRequestPath(endPointUrl);
    }

    /**
     * Example: "U" becomes "U/Request.axd"; null or empty input stays empty, which RequestFactory
     * treats as a failed lookup.
     */
    public static String appendRequestPath(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return "";
        }
        return String.format("%s/Request.axd", requestUrl);
    }

}
