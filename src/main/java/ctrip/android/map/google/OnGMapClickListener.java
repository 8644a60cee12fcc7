/*
 * Receives the coordinate of a tap on the Google map.
 */
package ctrip.android.map.google;

import ctrip.android.map.CtripMapLatLng;

public interface OnGMapClickListener {
    void onGMapClick(CtripMapLatLng latLng);
}
