// Plain stand-in for the AMap location SDK (a device/outside service that can't be had here).
package com.amap.api.location;

/** Every request reports one fix, whatever the options. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }
}
