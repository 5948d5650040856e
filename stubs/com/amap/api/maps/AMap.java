// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one TextureMapView. Camera moves reach the camera listener; with the location layer
 * on, the device position (system property amap.location, see AMapLocationClient) is reported once
 * to the my-location listener after the view has a size.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final TextureMapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private boolean mMyLocationReported;
    private MyLocationStyle mMyLocationStyle;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    boolean mDestroyed;

    AMap(TextureMapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = new CameraPosition(update.mTarget, update.mZoom);
        if (next.equals(mCamera)) {
            return;
        }
        mCamera = next;
        mHandler.post(() -> {
            if (!mDestroyed && mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(next);
                mOnCameraChangeListener.onCameraChangeFinish(next);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        mMarkers.add(marker);
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        reportMyLocationIfReady();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
        reportMyLocationIfReady();
    }

    void reportMyLocationIfReady() {
        if (mMyLocationReported || !mMyLocationEnabled || mOnMyLocationChangeListener == null || mView.getWidth() <= 0) {
            return;
        }
        if (mView.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mView.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        double[] latLng = devicePosition();
        if (latLng == null) {
            return;
        }
        mMyLocationReported = true;
        Location location = new Location("amap");
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        mHandler.post(() -> {
            if (!mDestroyed && mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        });
    }

    /** Same setting as the AMap location stand-in: amap.location=lat,lng, or none. */
    static double[] devicePosition() {
        String value = System.getProperty("amap.location", "39.908692,116.397477");
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
