/*
 * Receives the CGoogleMarker that was tapped on the Google map.
 */
package ctrip.android.map.google;

public interface OnGMarkerClickCallback {
    void onMarkerClick(CGoogleMarker marker);
}
