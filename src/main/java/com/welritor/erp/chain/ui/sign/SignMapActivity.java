/*
 * Adds a single-listener hook over BaseLocationActivity: setListener stores the listener and then
 * calls stopLocation followed by startLocation, so each call restarts locating and replaces the
 * earlier listener. Results from onLocationReceived go to onLocation and those from
 * onLocationFailed go to onLocationUpdate; with no listener set, both are dropped.
 */
package com.welritor.erp.chain.ui.sign;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;

public class SignMapActivity extends BaseLocationActivity {

    protected interface LocationListener {
        public void onLocation(AMapLocation aMapLocation);

        public void onLocationUpdate(AMapLocation aMapLocation);
    }

    private LocationListener listener;

    @Override
    protected void onLocationReceived(AMapLocation aMapLocation) {
        if (listener != null) {
            listener.onLocation(aMapLocation);
        }
    }

    protected void setListener(LocationListener listener) {
        this.listener = listener;
        stopLocation();
        startLocation();
    }

    @Override
    protected void onLocationFailed(AMapLocation aMapLocation) {
        if (listener != null) {
            listener.onLocationUpdate(aMapLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
