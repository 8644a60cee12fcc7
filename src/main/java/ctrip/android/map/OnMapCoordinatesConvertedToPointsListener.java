/*
 * Batch form: receives a list of screen Points for several coordinates.
 */
package ctrip.android.map;

import java.util.List;

import ctrip.android.map.model.Point;

public interface OnMapCoordinatesConvertedToPointsListener {
    void onResult(List<Point> points);
}
