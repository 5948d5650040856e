// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): takes the settings, draws nothing.
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }
}
