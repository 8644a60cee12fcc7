/*
 * Reports whether the map finished loading or failed; neither call carries data.
 */
package ctrip.android.map;

public interface OnMapLoadedCallback {
    void onMapLoaded();

    void onMapLoadFailed();
}
