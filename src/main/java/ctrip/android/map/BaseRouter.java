package ctrip.android.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A route on a map view (Baidu or Google): searched from a CtripMapRouterModel, drawn as a line,
 * and handed back through CMapRouterCallback.
 */
public abstract class BaseRouter {

    /** Draws the searched route on the bound map view. */
    public abstract void draw();

    /** Draws the route and fits the map to it, keeping the given padding (pixels) free. */
    public abstract void drawWithPadding(boolean flag, int left, int top, int right, int bottom);

    /** The points of the drawn route line (BD09), or null before a route is found. */
    public abstract List<LatLng> getLinePoints();
}
