/*
 * The Google map's load outcome, with the same two calls as OnMapLoadedCallback.
 */
package ctrip.android.map.google;

public interface OnGMapLoadedCallback {
    void onMapLoaded();

    void onMapLoadFailed();
}
