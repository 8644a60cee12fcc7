// Stand-in for the React-Native host (no JS engine, no layout engine): converts between dips and
// pixels at the screen's density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {
    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float toPixelFromDIP(double value) {
        return (float) (value * density());
    }

    public static float toDIPFromPixel(float value) {
        return value / density();
    }
}
