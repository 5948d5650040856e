// Plain stand-in for the AMap location SDK (a device/outside service that can't be had here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
