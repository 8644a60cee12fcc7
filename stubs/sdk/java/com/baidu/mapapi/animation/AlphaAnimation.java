// Stand-in for the Baidu map SDK (com.baidu.mapapi.animation): fades a marker to the last alpha.
package com.baidu.mapapi.animation;

import com.baidu.mapapi.map.Marker;

public class AlphaAnimation extends Animation {
    private final float[] alphas;

    public AlphaAnimation(float... alphas) {
        this.alphas = alphas;
    }

    @Override
    void applyEnd(Marker marker) {
        if (alphas != null && alphas.length > 0) {
            marker.setAlpha(alphas[alphas.length - 1]);
        }
    }
}
