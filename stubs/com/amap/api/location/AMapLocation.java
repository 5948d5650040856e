// Plain stand-in for the AMap location SDK (a device/outside service that can't be had here): the
// position comes from system properties, see AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String mCity;
    private final String mAddress;
    private final int mErrorCode;
    private final String mErrorInfo;

    AMapLocation(double latitude, double longitude, String city, String address, int errorCode, String errorInfo) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        mCity = city;
        mAddress = address;
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    @Override
    public String toString() {
        return "AMapLocation{lat=" + getLatitude() + ", lng=" + getLongitude() + ", city=" + mCity
                + ", address=" + mAddress + ", errorCode=" + mErrorCode + ", errorInfo=" + mErrorInfo + "}";
    }
}
