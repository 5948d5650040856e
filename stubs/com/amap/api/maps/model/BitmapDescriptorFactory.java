// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
