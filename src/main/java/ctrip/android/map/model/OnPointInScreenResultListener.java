/*
 * Answers whether a point lies within the visible screen area.
 */
package ctrip.android.map.model;

public interface OnPointInScreenResultListener {
    void onResult(boolean inScreen);
}
