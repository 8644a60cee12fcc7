/*
 * Lets a caller pair each press on the map with its release.
 */
package ctrip.android.map;

/** Touches going down on and up from the map. */
public interface OnMapActionListener {
    void onActionDown();

    void onActionUp();
}
