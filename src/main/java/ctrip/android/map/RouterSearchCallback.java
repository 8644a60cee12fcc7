/*
 * Single callback, so success and failure both arrive through the same method.
 */
package ctrip.android.map;

import ctrip.android.map.model.PathInfo;

/** Result of calculatePathInfo: whether a route was found, and its distance and duration. */
public interface RouterSearchCallback {
    void onRouteSearchSuccess(boolean success, PathInfo pathInfo);
}
