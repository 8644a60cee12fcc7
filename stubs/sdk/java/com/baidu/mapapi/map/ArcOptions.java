// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of an arc.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class ArcOptions extends OverlayOptions {
    LatLng start;
    LatLng middle;
    LatLng end;
    int color = 0xFF000000;
    int width = 5;

    @Override
    Overlay createOverlay() {
        if (start == null || middle == null || end == null) {
            throw new IllegalArgumentException("when you add an arc, you must set its three points");
        }
        Arc arc = new Arc();
        arc.start = start;
        arc.middle = middle;
        arc.end = end;
        arc.color = color;
        arc.width = width;
        return arc;
    }

    public ArcOptions points(LatLng start, LatLng middle, LatLng end) {
        this.start = start;
        this.middle = middle;
        this.end = end;
        return this;
    }

    public ArcOptions color(int color) {
        this.color = color;
        return this;
    }

    public ArcOptions width(int width) {
        this.width = width;
        return this;
    }

    public ArcOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }
}
