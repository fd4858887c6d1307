/*
 * Wraps one lazily built AMapLocationClient per activity, with the activity itself as the
 * listener. Subclasses call startLocation. onLocationChanged stops the client and routes the
 * result to one of two abstract callbacks, and onDestroy releases the client.
 */
package com.welritor.erp.chain.ui.sign;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;

/**
 * Screen that locates the device through the AMap client: each startLocation yields one answer,
 * a fix (error code 0) to onLocationReceived or a failure to onLocationFailed. requestGuid tags
 * the screen's requests.
 */
public abstract class BaseLocationActivity extends BaseActionBarActivityWithAnalytics implements AMapLocationListener {

    protected final int requestGuid = XConnectionManager.getInstance().generateClassGuid();
    private AMapLocationClient locationClient;

    protected abstract void onLocationReceived(AMapLocation location);

    protected abstract void onLocationFailed(AMapLocation location);

    protected void startLocation() {
        if (locationClient == null) {
            // Built on first use with the application context rather than the activity, and the
            // listener is registered only once.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
    }

    protected void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stopping first turns each start into a single answer, even if the client would keep
        // reporting.
        stopLocation();
        if (location != null && location.getErrorCode() == 0) {
            onLocationReceived(location);
        } else {
            // Receives the raw location, which may be null or carry a non-zero error code.
            onLocationFailed(location);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}
