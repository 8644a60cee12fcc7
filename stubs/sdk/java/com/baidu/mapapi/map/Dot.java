// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a dot (radius in pixels) on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Dot extends Overlay {
    LatLng center;
    int radius;
    int color;

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }
}
