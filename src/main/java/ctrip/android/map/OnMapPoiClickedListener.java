/*
 * Hands over the Baidu MapPoi object of the point of interest that was tapped.
 */
package ctrip.android.map;

import com.baidu.mapapi.map.MapPoi;

/** A tap on a map POI. */
public interface OnMapPoiClickedListener {
    void onMapPoiClicked(MapPoi poi);
}
