/*
 * Builds the Baidu map polyline options for a walking route, plus one optional polyline drawn
 * straight from raw points, and hands them to the overlay manager base class. Callers set a route
 * with setData and/or points with setPoints, and optionally a color and width, before
 * getOverlayOptions is called; a color or width of zero falls back to a default. Each route step
 * becomes its own polyline, joined to the previous step's last point. getOverlayStepsLatLng
 * returns the step entrance points plus the final exit. Polyline clicks are forwarded to a
 * listener held by the base class.
 */
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class CtripBaiduWalkingRouteOverlay extends CtripBaiduOverlayManager{
    /**
     * Route set by setData; while null, no step polylines are produced.
     */
    private WalkingRouteLine mRouteLine = null;
    /**
     * Points set by setPoints, drawn as one extra polyline after the route steps; null or empty
     * draws nothing.
     */
    private List<LatLng> mPoints = null;
    /**
     * Zero means unset and getRouteLineColor then returns its default, so an explicit color value
     * of 0 cannot be chosen.
     */
    private int mRouteLineColor = 0;
    /**
     * Zero means unset, so getRouteLineWidth falls back to 12.
     */
    private int mRouteLineWidth = 0;

    public CtripBaiduWalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public int getLineColor() {
        return getRouteLineColor();
    }

    public int getLineWidth() {
        return getRouteLineWidth();
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // The result is never null; it stays empty when there is neither a route with steps nor
        // any points.
        List<OverlayOptions> usefulMarkerList = new ArrayList<>();

        if (mRouteLine != null && mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {
            // Last point of the previous drawn step; null for the first step and for as long as
            // every earlier step had no way points.
            LatLng entrance = null;

            for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
                // 添加步行路线
                List<LatLng> linePointList = null;
                // A failing getWayPoints is only logged, and the step is then skipped like a step
                // with no points.
                try {
                    linePointList = step.getWayPoints();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (linePointList != null && !linePointList.isEmpty()) {
                    // 以上一段的终点作为本段起点，使线段首尾相连
                    List<LatLng> tmpPoints = new ArrayList<LatLng>();
                    // Example: step A ends at P and step B has points Q, R, so B is drawn as P, Q,
                    // R and no gap shows between the two lines.
                    if (entrance != null) {
                        tmpPoints.add(entrance);
                    }
                    tmpPoints.addAll(linePointList);
                    // With direction display on, the line is dotted whatever isDash says.
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .points(tmpPoints).width(getRouteLineWidth())
                            .color(getRouteLineColor()).dottedLine(isDash || isShowDirection()).zIndex(0);

                    // Direction display overrides the configured width with a fixed 20 and applies
                    // the base class texture.
                    if (isShowDirection()) {
                        polylineOptions.width(20).customTexture(getCustomTexture());
                    }
                    usefulMarkerList.add(polylineOptions);
                    // Reading the last point relies on the non-empty way point list checked
                    // above.
                    entrance = linePointList.get(linePointList.size() - 1);
                }
            }
        }

        // The raw point line uses isDash alone and displayPriority as its zIndex, unlike the route
        // steps, which use zIndex 0.
        if (mPoints != null && !mPoints.isEmpty()) {
            PolylineOptions tmpOptions = new PolylineOptions().points(mPoints)
                    .width(getRouteLineWidth()).color(getRouteLineColor()).dottedLine(isDash).zIndex(displayPriority);
            usefulMarkerList.add(tmpOptions);
        }


        return usefulMarkerList;
    }

    @Override
    public List<LatLng> getOverlayStepsLatLng() {
        // Collects each step's entrance location in order, then the last step's exit; empty when
        // there is no route or no steps.
        List<LatLng> list = new ArrayList<LatLng>();

        if (mRouteLine != null && mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {
            for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
                if (step.getEntrance() != null) {
                    list.add(step.getEntrance().getLocation());
                }
                // indexOf scans the list by equals for every step; the exit is added only for the
                // last step, and only when that step also has an entrance.
                if (mRouteLine.getAllStep().indexOf(step) == mRouteLine.getAllStep().size() - 1
                        && step.getExit() != null
                        && step.getEntrance() != null) {
                    list.add(step.getExit().getLocation());
                }

            }
        }
        return list;
    }

    public int getRouteLineColor() {
        return mRouteLineColor == 0 ? 0xff69d200 : mRouteLineColor;
    }
    public int getRouteLineWidth() {
        return mRouteLineWidth == 0 ? 12 : mRouteLineWidth;
    }
    @Override
    public final boolean onMarkerClick(Marker marker) {
        for (Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker && mMarker.equals(marker)) {
                if (marker.getExtraInfo() != null) {
                    onRouteNodeClick(marker.getExtraInfo().getInt("index"));
                }
            }
        }
        return true;
    }
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // Calls the listener only if one is set, and always returns false.
        if (mPolineClick != null) {
            mPolineClick.onPolylineClick(polyline);
        }
        return false;
    }
    public boolean onRouteNodeClick(int i) {
        if (mRouteLine.getAllStep() != null) {
            mRouteLine.getAllStep().get(i);
        }
        return false;
    }

    /**
     * 设置路线数据
     *
     * @param line
     *            路线数据
     */
    public void setData(WalkingRouteLine line) {
        this.mRouteLine = line;
    }

    public void setPoints(List<LatLng> mPoints) {
        this.mPoints = mPoints;
    }

    public void setRouteLineColor(int color) {
        this.mRouteLineColor = color;
    }

    public void setRouteLineWidth(int width) {
        this.mRouteLineWidth = width;
    }

    /**
     * Both marker getters return null, so no start or terminal icon is supplied.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
