/*
 * Adds one Baidu-typed bounds callback to the engine-neutral zoom and center calls.
 */
package ctrip.android.map;

import com.baidu.mapapi.model.LatLngBounds;

/** An OnMapStatusChangeListener that also gets the visible bounds (Baidu only). */
public interface onMapStatusChangeTouristListener extends OnMapStatusChangeListener {
    void onMapBound(LatLngBounds bounds);
}
