/*
 * Asks the MobileAppsManager module whether a newer build of the installed app exists. It also
 * keeps the reference of a new-version download in default shared preferences under one key, so
 * later code can read or clear it.
 */
package com.welritor.erp.library.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.TerminalFacade;
import com.welritor.erp.library.utils.AppVersionHelper;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateHelper {

	/**
	 * Sends the device id, package name, the fixed type "Android" and the installed version code
	 * as an int. If the package can't be found, the method returns null, and the listener, when
	 * given, receives a NetroidError wrapping that exception.
	 */
	public static FacadeRetryRequest checkAppUpdate(final Context context, Listener<HashMap<String, String>> listener) {
		FacadeRetryRequest request = null;
		try {
			int version = AppVersionHelper.getVersionCode(context);
			Map<String, Object> params = new HashMap<>();
			params.put("DEVICEID", DeviceIdProvider.getDeviceId(context));
			params.put("APPPACKAGE", PackageNameHelper.getPackageName(context));
			params.put("APPTYPE", "Android");
			params.put("VERSION", version);
			HttpRequestParams moduleParams = new HttpRequestParams("MobileAppsManager", "CheckAppUpdate", params);
			request = TerminalFacade.createRequest(context, moduleParams, listener);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onError(new NetroidError(e));
			}
		}
		return request;
	}

	public static void saveDownloadReference(Context context, long downloadReference) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously and blocks the caller until the write finishes, unlike
		// apply.
		pref.edit().putLong("AppNewVersionDownloadReference", downloadReference).commit();
	}

	public static void clearDownloadReference(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Removing the key makes later reads return whatever default the reader supplies.
		pref.edit().remove("AppNewVersionDownloadReference").commit();
	}

}
