// Plain stand-in for the AMap location SDK (a device/outside service that can't be had here).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    private AMapLocationMode mLocationMode = AMapLocationMode.Battery_Saving;
    private boolean mOnceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }
}
