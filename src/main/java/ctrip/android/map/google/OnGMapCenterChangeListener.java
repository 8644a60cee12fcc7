/*
 * Callback receiving a map's new center as a CtripMapLatLng.
 */
package ctrip.android.map.google;

import ctrip.android.map.CtripMapLatLng;

public interface OnGMapCenterChangeListener {
    void gMapCenterChange(CtripMapLatLng centerLatLng);
}
