package com.amap.api.services.geocoder;

/** Stand-in for AMap's reverse-geocode answer: named by the listener, never made, as no screen asks for one. */
public class RegeocodeResult {

    private RegeocodeAddress regeocodeAddress;

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
