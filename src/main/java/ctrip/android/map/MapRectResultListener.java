/*
 * Callback carrying the visible area's size as a MapRect.
 */
package ctrip.android.map;

import ctrip.android.map.model.MapRect;

public interface MapRectResultListener {
    void onMapRectResult(MapRect mapRect);
}
