// Stand-in for the AMap search SDK (not served): a point to find the address of (the answer does not depend on it).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    /**
     * Point, radius and coordinate type are all ignored here, whereas the SDK looks the address up
     * from them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
