/*
 * Has two overloads, so one listener serves both single-point and list conversions.
 */
package ctrip.android.map;

import java.util.List;

/** A screen point (or several) converted to map coordinates. */
public interface OnMapPointConvertedToCoordinateListener {
    void onResult(CtripMapLatLng latLng);

    void onResult(List<CtripMapLatLng> latLngs);
}
