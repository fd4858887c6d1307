// Stand-in for the AMap location SDK (not served): receives fixes and failures.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
