// Stand-in for the Pgyer update SDK (not served): the published build is the one named by the system properties
// pgyer.versionCode, pgyer.versionName, pgyer.releaseNote and pgyer.downloadURL; a build newer than the installed
// one is answered as an update, none (or an older one) as "no update".
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {
    /**
     * Ignores providerPath and answers the listener at once on the calling thread, where Pgyer
     * answers only after asking its server.
     */
    public static void register(Activity activity, String providerPath, UpdateManagerListener listener) {
        String versionCode = System.getProperty("pgyer.versionCode");
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (versionCode != null && Integer.parseInt(versionCode) > installed) {
                JSONObject data = new JSONObject().put("versionCode", versionCode)
                        .put("versionName", System.getProperty("pgyer.versionName", ""))
                        .put("releaseNote", System.getProperty("pgyer.releaseNote", ""))
                        .put("downloadURL", System.getProperty("pgyer.downloadURL", ""));
                listener.onUpdateAvailable(new JSONObject().put("data", data).toString());
                return;
            }
        } catch (PackageManager.NameNotFoundException | JSONException | NumberFormatException e) {
            // answered as no update
        }
        listener.onNoUpdateAvailable();
    }

    public static void unregister() {
    }
}
