package com.amap.api.services.geocoder;

/** Stand-in for AMap's geocode query (see {@link GeocodeSearch}): a place name and a city. */
public class GeocodeQuery {

    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
