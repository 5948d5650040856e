// Plain stand-in for the AMap 3D map SDK (a renderer that can't be had here): draws nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
