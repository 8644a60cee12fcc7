/*
 * The edges are plain floats and the extra info is a string map, so a page can supply both without
 * using the watch's own types.
 */
package com.ctrip.apm.uiwatch;

import java.util.Map;

/**
 * A page that gives the render watch the screen edges to leave out of the check and extra info
 * for the report.
 */
public interface CTUIWatchInfoProvider {
    float getWatchEdgeTopIgnore();

    float getWatchEdgeBottomIgnore();

    Map<String, String> getWatchPageExtUserInfo();
}
