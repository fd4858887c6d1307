/*
 * Static checks the sign-in code can run on the device: the mock-location setting, the package and
 * debug flags, and location permission. It also offers an asynchronous reverse geocode and a
 * static map image URL built with the key read from the app's manifest. The methods share no
 * state; only getMapImagePath depends on getMapKey.
 */
package com.welritor.erp.chain.navigation;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.MyApplication;

import java.util.Locale;

/**
 * Device and location checks for signing in at a place, and the map lookups it needs.
 */
public class DeviceCheck {
    private static final String APP_PACKAGE = "com.welritor.erp.chain";

    /**
     * True when the developer setting "allow mock locations" is on.
     */
    public static boolean isMockLocationEnabled(Context context) {
        // Reads the secure setting as text; an unset (null) setting or any value other than "1"
        // gives false.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /**
     * True when the running app is not this app's release build: another package name, or a
     * debuggable build while the app is not in debug mode.
     */
    public static boolean isAppTampered(Context context) {
        // Tests the debuggable bit of the app's own flags.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return !APP_PACKAGE.equals(context.getPackageName()) || (debuggable && !MyApplication.isDebug());
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks up the address of point (within 200 m); the answer comes to listener.
     */
    public static void regeocode(Context context, LatLonPoint point, GeocodeSearch.OnGeocodeSearchListener listener) {
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(listener);
        // 200 is the search radius in metres and AMAP names the coordinate system of point; the
        // call returns at once.
        search.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
    }

    /**
     * URL of a width x height map image marking lon/lat, from the map service with the app's map
     * key (manifest meta-data com.amap.api.v2.apikey); null without a location or a key.
     */
    public static String getMapImagePath(double lon, double lat, int width, int height) {
        String key = getMapKey();
        // A point at exactly 0,0 counts as no position.
        if ((lon == 0 && lat == 0) || TextUtils.isEmpty(key)) {
            return null;
        }
        // Locale.US keeps a decimal point in the coordinates, and longitude comes first; e.g.
        // 120.5, 30.25 at 400 by 300 gives 120.500000,30.250000 and size 400*300.
        return String.format(Locale.US, "https://restapi.amap.com/v3/staticmap?location=%.6f,%.6f&zoom=16&size=%d*%d&markers=mid,,:%.6f,%.6f&key=%s",
                lon, lat, width, height, lon, lat, key);
    }

    private static String getMapKey() {
        // Uses the application context, so it needs no context from the caller.
        Context context = ApplicationLoader.applicationContext;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if this package is not found; a missing meta-data bundle or entry also
            // yields null above.
            return null;
        }
    }
}
