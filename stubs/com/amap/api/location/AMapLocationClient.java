// Plain stand-in for the AMap location SDK (a device/outside service that can't be had here).
// Each startLocation reports one fix to the listener on the main looper. The fix is set by system
// properties: amap.location=lat,lng (default 39.908692,116.397477, Tiananmen Square, Beijing; "none"
// reports a failed fix), amap.location.city (default 北京市) and amap.location.address (default
// 北京市东城区东长安街). Without a location permission the fix fails with error code 12. onDestroy
// releases the client: it reports nothing after it.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReport = this::report;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mReport);
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mReport);
        mListener = null;
    }

    private void report() {
        if (mListener != null) {
            mListener.onLocationChanged(locate());
        }
    }

    private AMapLocation locate() {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(0, 0, null, null, 12, "missing location permission");
        }
        String value = System.getProperty("amap.location", "39.908692,116.397477");
        String[] parts = value.split(",");
        try {
            if (parts.length == 2) {
                return new AMapLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        System.getProperty("amap.location.city", "北京市"),
                        System.getProperty("amap.location.address", "北京市东城区东长安街"), 0, "success");
            }
        } catch (NumberFormatException ignored) {
        }
        return new AMapLocation(0, 0, null, null, 6, "no position available (amap.location=" + value + ")");
    }
}
