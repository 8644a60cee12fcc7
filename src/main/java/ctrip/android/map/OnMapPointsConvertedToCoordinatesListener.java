/*
 * Receives the coordinates converted from several screen points, as a list.
 */
package ctrip.android.map;

import java.util.List;

public interface OnMapPointsConvertedToCoordinatesListener {
    void onResult(List<CtripMapLatLng> coordinates);
}
