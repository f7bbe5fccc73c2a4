package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result (see {@link AMapLocationClient}): Android's Location with the
 * address that the backend stand-in gave, or an error code other than {@link #LOCATION_SUCCESS}.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    /**
     * Only 1 (GPS) or 0 here; AMap uses other codes, such as for Wi-Fi or cell fixes.
     */
    int locationType;
    String locationDetail = "";
    String address = "";
    /**
     * Country, city and area codes, street, number, POI, AOI, building and floor stay empty here;
     * AMap's client can fill them.
     */
    String country = "";
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String adCode = "";
    String street = "";
    String streetNum = "";
    String poiName = "";
    String aoiName = "";
    String buildingId = "";
    String floor = "";
    int gpsAccuracyStatus;

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a GPS position, 0 for any other provider. */
    public int getLocationType() {
        return locationType;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }
}
