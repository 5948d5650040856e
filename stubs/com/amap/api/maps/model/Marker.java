// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps.model;

public final class Marker {

    private LatLng mPosition;
    private int mPixelX = -1;
    private int mPixelY = -1;

    public Marker() {
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setPositionByPixels(int x, int y) {
        mPixelX = x;
        mPixelY = y;
    }
}
