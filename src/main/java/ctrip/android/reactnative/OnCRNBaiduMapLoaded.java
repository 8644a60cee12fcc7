/*
 * One callback, with no arguments, for a page that hosts the map view.
 */
package ctrip.android.reactnative;

/**
 * A page told when the CRN map view on it has finished loading.
 */
public interface OnCRNBaiduMapLoaded {

    void onCRNBaiduMapLoaded();
}
