/*
 * Receives a CMapProperty with the map's center, zoom, bounds and radius.
 */
package ctrip.android.map;

import ctrip.android.map.model.CMapProperty;

public interface OnMapPropertiesGetListener {
    void onMapPropertiesGet(CMapProperty property);
}
