package com.amap.api.services.core;

/** Stand-in for AMap search's place (see {@code com.amap.api.services.poisearch.PoiSearch}); the snippet is its address. */
public class PoiItem {

    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String cityName;
    private final String provinceName;

    /**
     * AMap's own constructor takes an id, point, title and snippet; this one has no id.
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String cityName, String provinceName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
