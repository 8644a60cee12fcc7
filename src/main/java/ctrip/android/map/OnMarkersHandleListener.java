/*
 * Result of a bulk marker operation: the markers on success, a message otherwise.
 */
package ctrip.android.map;

import java.util.List;

public interface OnMarkersHandleListener {
    void onComplete(List<CMapMarker> markers);

    void onFail(String message);
}
