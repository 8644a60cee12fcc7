/*
 * Generic over the marker type, so each engine's listener receives its own marker class.
 */
package ctrip.android.map;

/** Click and drag events of a marker of type T. */
public interface CMapMarkerCallback<T extends CMapMarker> {
    void onMarkerClick(T marker);

    void onMarkerDragStart(T marker);

    void onMarkerDrag(T marker);

    void onMarkerDragEnd(T marker);
}
