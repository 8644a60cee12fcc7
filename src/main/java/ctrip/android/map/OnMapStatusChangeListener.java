/*
 * Zoom and center are reported by separate calls, each with its own value.
 */
package ctrip.android.map;

/** Zoom and center of the map after it moved. */
public interface OnMapStatusChangeListener {
    void onZoomChange(double zoom);

    void onMapCenterChange(CtripMapLatLng center);
}
