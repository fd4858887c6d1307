// Stand-in for the Pgyer update SDK (not served): update answers, and reading and fetching an offered build.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onNoUpdateAvailable();

    public abstract void onUpdateAvailable(String result);

    /** Reads {"data":{"versionCode","versionName","releaseNote","downloadURL"}}; null if it is not such JSON. */
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            return new AppBean(data.optString("versionCode"), data.optString("versionName"), data.optString("releaseNote"),
                    data.optString("downloadURL"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Hands the download to the browser. */
    public static void startDownloadTask(Activity activity, String downloadUrl) {
        // Opens the link with any ACTION_VIEW handler, usually a browser, where Pgyer downloads
        // the package in the app and starts its installation.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
    }
}
