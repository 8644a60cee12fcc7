/*
 * The coordinate arrives as a CtripMapLatLng, not as a screen point.
 */
package ctrip.android.map;

/** A tap on the map, at the tapped coordinate. */
public interface OnMapTouchListener {
    void onMapTouch(CtripMapLatLng latLng);
}
