/*
 * Carries one base URL string across the result Intent by writing it into a Parcel and reading it
 * back.
 */
package com.garrator.android.dynamicurl.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A base URL chosen in {@link com.garrator.android.dynamicurl.BaseUrlManagerActivity}, returned to the
 * caller as the Parcelable extra "key_url_info".
 */
public class UrlInfo implements Parcelable {

    private final String baseUrl;

    public UrlInfo(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Reads the single string in the same order writeToParcel wrote it.
     */
    protected UrlInfo(Parcel in) {
        baseUrl = in.readString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a UrlInfo when the extra is read back.
     */
    public static final Creator<UrlInfo> CREATOR = new Creator<UrlInfo>() {
        @Override
        public UrlInfo createFromParcel(Parcel in) {
            return new UrlInfo(in);
        }

        @Override
        public UrlInfo[] newArray(int size) {
            return new UrlInfo[size];
        }
    };
}
