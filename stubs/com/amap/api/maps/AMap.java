// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * The map of one TextureMapView. Camera moves reach the camera listener; with the location layer
 * on, the device position (from the AMap location stand-in, AMapLocationClient) is reported once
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
    /** The SDK's camera before any move: Beijing at zoom 10. */
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private boolean mMyLocationEnabled;
    private boolean mMyLocationReported;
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
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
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
        return new Marker();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        reportMyLocationIfReady();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
        reportMyLocationIfReady();
    }

    /** A failed fix (no position, no permission) leaves the next call to try again. */
    void reportMyLocationIfReady() {
        if (mMyLocationReported || !mMyLocationEnabled || mOnMyLocationChangeListener == null || mView.getWidth() <= 0) {
            return;
        }
        mMyLocationReported = true;
        AMapLocationClient client = new AMapLocationClient(mView.getContext());
        client.setLocationListener(location -> {
            if (location.getErrorCode() != 0) {
                mMyLocationReported = false;
            } else if (!mDestroyed && mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        });
        client.startLocation();
    }
}
