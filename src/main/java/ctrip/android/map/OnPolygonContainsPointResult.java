/*
 * Answers whether a polygon contains a point, or reports why it could not.
 */
package ctrip.android.map;

public interface OnPolygonContainsPointResult {
    void onResult(boolean contains);

    void onFail(String message);
}
