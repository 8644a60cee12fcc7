// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an arc through three points on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Arc extends Overlay {
    LatLng start;
    LatLng middle;
    LatLng end;
    int color;
    int width;

    public LatLng getStartPoint() {
        return start;
    }

    public LatLng getMiddlePoint() {
        return middle;
    }

    public LatLng getEndPoint() {
        return end;
    }
}
