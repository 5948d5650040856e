// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled;
    private boolean mTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private int mZoomPosition;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        mZoomPosition = position;
    }
}
