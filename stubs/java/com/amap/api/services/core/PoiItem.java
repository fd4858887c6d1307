// Stand-in for the AMap search SDK (not served): a point of interest found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final int distance;
    private final String typeDes;

    /**
     * Unlike AMap's PoiItem(id, point, title, snippet), this constructor also takes distance and
     * type.
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, int distance, String typeDes) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.distance = distance;
        this.typeDes = typeDes;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public int getDistance() {
        return distance;
    }

    public String getTypeDes() {
        return typeDes;
    }
}
