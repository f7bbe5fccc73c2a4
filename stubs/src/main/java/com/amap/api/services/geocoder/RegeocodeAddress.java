package com.amap.api.services.geocoder;

/** Stand-in for AMap's reverse-geocode address: the screens name the type only (no reverse geocoding is asked). */
public class RegeocodeAddress {
}
