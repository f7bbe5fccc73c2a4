package com.amap.api.maps2d.model;

/** Stand-in for AMap 2D map's coordinate (the map SDK is not used here, only this value type). */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
