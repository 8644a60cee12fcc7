/*
 * Outcome of switching an indoor map floor; a failure carries an error string.
 */
package ctrip.android.map;

public interface OnIndoorMapFloorSwitchListener {
    void onSuccess();

    void onError(String error);
}
