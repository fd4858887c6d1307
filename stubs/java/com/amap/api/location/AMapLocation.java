// Stand-in for the AMap location SDK (not served): a fix (error code 0) or a failure, with the address and city code (also in extras as "CityCode").
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final int errorCode;
    private String address;

    public AMapLocation(double latitude, double longitude, float accuracy, String address, String cityCode) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        this.address = address;
        this.errorCode = 0;
        Bundle extras = new Bundle();
        extras.putString("CityCode", cityCode);
        setExtras(extras);
    }

    public AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }
}
