// Stand-in for the Baidu map SDK (com.baidu.mapapi.animation): scales a marker; the stand-in marker
// has no size, so only the listener hears of it.
package com.baidu.mapapi.animation;

import com.baidu.mapapi.map.Marker;

public class ScaleAnimation extends Animation {
    private final float[] scales;

    public ScaleAnimation(float... scales) {
        this.scales = scales;
    }

    @Override
    void applyEnd(Marker marker) {
    }
}
