/*
 * Holds a place taken from an AMap PoiItem: its title, its snippet used as the address, latitude
 * and longitude, distance and type description, all as public mutable fields; the empty
 * constructor leaves them for the caller to fill.
 */
package com.welritor.erp.chain.db.entity;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class LocationEntity {

    public String title;
    public String address;
    public double lat;
    public double lon;
    public int distance;
    public String typeDesc;

    public LocationEntity() {
    }

    public LocationEntity(PoiItem poiItem) {
        title = poiItem.getTitle();
        address = poiItem.getSnippet();
        LatLonPoint point = poiItem.getLatLonPoint();
        lat = point.getLatitude();
        lon = point.getLongitude();
        distance = poiItem.getDistance();
        typeDesc = poiItem.getTypeDes();
    }

}
