/*
 * Callback receiving a map's new zoom level as a double.
 */
package ctrip.android.map.google;

public interface OnGMapZoomChangeListener {
    void gMapZoomChange(double zoom);
}
