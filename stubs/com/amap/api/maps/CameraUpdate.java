// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
