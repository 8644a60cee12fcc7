/*
 * The properties arrive as a raw JSONObject, left for the receiver to read.
 */
package ctrip.android.map.google;

import org.json.JSONObject;

/** The map's properties (center, zoom, visible rect) as the page reports them. */
public interface OnGMapAttributesCallback {
    void onMapProperties(JSONObject properties);
}
