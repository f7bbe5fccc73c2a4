package com.amap.api.location;

/** Stand-in for AMap's location listener (see {@link AMapLocationClient}); called on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
