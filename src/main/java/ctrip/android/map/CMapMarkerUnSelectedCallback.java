/*
 * One-method listener, typed like CMapMarkerCallback so both handle the same marker kind.
 */
package ctrip.android.map;

/** Told when a selected marker of type T is unselected. */
public interface CMapMarkerUnSelectedCallback<T extends CMapMarker> {
    void unSelected(T marker);
}
