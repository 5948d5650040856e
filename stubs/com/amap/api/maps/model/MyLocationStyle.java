// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): keeps state, draws nothing.
package com.amap.api.maps.model;

public final class MyLocationStyle {

    private BitmapDescriptor mIcon;
    private int mType;
    private int mRadiusFillColor;
    private int mStrokeColor;
    private float mStrokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        mType = type;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
