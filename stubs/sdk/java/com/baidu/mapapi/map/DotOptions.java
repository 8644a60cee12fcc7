// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a dot.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class DotOptions extends OverlayOptions {
    LatLng center;
    int radius = 5;
    int color = 0xFF000000;

    @Override
    Overlay createOverlay() {
        if (center == null) {
            throw new IllegalArgumentException("when you add a dot, you must set the center");
        }
        Dot dot = new Dot();
        dot.center = center;
        dot.radius = radius;
        dot.color = color;
        return dot;
    }

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    public DotOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }
}
