/*
 * Turns a DrivingRouteLine, set through setData, into a single route polyline for the base class
 * to add to a BaiduMap. It also supplies the route's points to the base class's zoom methods.
 * getOverlayOptions and getOverlayStepsLatLng both join the waypoints of all steps into one list;
 * the first also gathers each step's traffic values for textured drawing. Click callbacks from the
 * map set the focus of this route's polyline and pass the click on to any listener set on the base
 * class.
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
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;

import java.util.ArrayList;
import java.util.List;

public class CtripBaiduDrivingRouteOverlay extends CtripBaiduOverlayManager {
    private DrivingRouteLine mRouteLine = null;
    /**
     * Zero means unset; getRouteLineColor and getRouteLineWidth then return 0xFF00A8FF and 12.
     */
    private int mRouteLineColor = 0;
    private int mRouteLineWidth = 0;
    boolean focus = false;

    public CtripBaiduDrivingRouteOverlay(BaiduMap baiduMap) {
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
        // Before setData there is no route, so addToMap adds nothing.
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
        if (mRouteLine.getAllStep() == null || mRouteLine.getAllStep().size() <= 0) {
            return overlayOptions;
        }
        List<DrivingStep> routeSteps = mRouteLine.getAllStep();
        int stepSize = routeSteps.size();
        List<LatLng> points = new ArrayList<LatLng>();
        ArrayList<Integer> trafficList = new ArrayList<Integer>();
        for (int i = 0; i < stepSize; i++) {
            DrivingStep step = routeSteps.get(i);
            if (step == null) {
                continue;
            }
            List<LatLng> stepPointList = null;
            try {
                stepPointList = step.getWayPoints();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            if (stepPointList != null && !stepPointList.isEmpty()) {
                // Consecutive steps share their joining point, so every step except the last drops
                // its final point. Example: steps [p1,p2,p3] and [p3,p4] yield p1,p2,p3,p4. A
                // one-point step that is not last adds nothing.
                if (i == stepSize - 1) {
                    points.addAll(stepPointList);
                } else {
                    points.addAll(stepPointList.subList(0, stepPointList.size() - 1));
                }

                int stepPointListSize = stepPointList.size();
                // Traffic values are appended step by step in route order. With traffic support
                // they become texture indices into getCustomTextureList, whose order is arrow,
                // smooth, slow, congestion.
                if (step.getTrafficList() != null && step.getTrafficList().length > 0) {
                    for (int j = 0; j < step.getTrafficList().length; j++) {
                        trafficList.add(step.getTrafficList()[j]);
                    }
                }
            }
        }
        // A polyline needs at least two points, so shorter routes produce an empty option list.
        if (points.size() < 2) {
            return overlayOptions;
        }

        // The line is dotted whenever direction arrows or dash are turned on.
        PolylineOptions routeOverlay =
                new PolylineOptions().points(points).width(getLineWidth()).dottedLine(isShowDirection() || isDash)
                        .focus(true).color(getLineColor()).zIndex(0);

        if (isShowDirection()) {
            if (supportTraffic) {
                routeOverlay.textureIndex(trafficList);
                // Textured lines use a fixed width of 20, which replaces the configured line
                // width.
                routeOverlay.width(20).customTextureList(getCustomTextureList());
            } else {
                routeOverlay.width(20).customTexture(getCustomTexture());
            }
        }
        overlayOptions.add(routeOverlay);
        return overlayOptions;
    }

    @Override
    public List<LatLng> getOverlayStepsLatLng() {
        List<LatLng> points = new ArrayList<LatLng>();
        // There is no null check on mRouteLine here, so setData must have been called first. The
        // steps are joined the same way as in getOverlayOptions, but traffic data is not
        // collected.
        if (mRouteLine.getAllStep() == null || mRouteLine.getAllStep().size() <= 0) {
            return points;
        }
        List<DrivingStep> routeSteps = mRouteLine.getAllStep();
        int stepSize = routeSteps.size();
        for (int i = 0; i < stepSize; i++) {
            DrivingStep step = routeSteps.get(i);
            if (step == null) {
                continue;
            }
            List<LatLng> stepPointList = null;
            try {
                stepPointList = step.getWayPoints();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            if (stepPointList != null && !stepPointList.isEmpty()) {
                if (i == stepSize - 1) {
                    points.addAll(stepPointList);
                } else {
                    points.addAll(stepPointList.subList(0, stepPointList.size() - 1));
                }
            }
        }
        return points;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public int getRouteLineColor() {
        return mRouteLineColor == 0 ? 0xFF00A8FF : mRouteLineColor;
    }

    public int getRouteLineWidth() {
        return mRouteLineWidth == 0 ? 12 : mRouteLineWidth;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Always returns true, so the map treats the marker click as handled even when the marker
        // belongs to another overlay.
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
    public boolean onPolylineClick(Polyline mPloyline) {
        // eventLock becomes true only when the clicked polyline is one this overlay added. Focus
        // is then set to that result, and the listener is called in either case.
        boolean eventLock = false;
        for (Overlay polyline : mOverlayList) {
            if (polyline instanceof Polyline && polyline.equals(mPloyline)) {
                eventLock = true;
                break;
            }
        }
        setFocus(eventLock);
        if (mPolineClick != null) {
            mPolineClick.onPolylineClick(mPloyline);
        }
        return true;
    }

    public boolean onRouteNodeClick(int index) {
        if (mRouteLine.getAllStep() != null) {
            mRouteLine.getAllStep().get(index);
        }
        return false;
    };

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    public void setFocus(boolean eventLock) {
        // Only the first Polyline in mOverlayList gets the new focus.
        focus = eventLock;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).setFocus(focus);
                break;
            }
        }
    }

    public void setRouteLineColor(int routeLineColor) {
        mRouteLineColor = routeLineColor;
    }

    public void setRouteLineWidth(int routeLineWidth) {
        mRouteLineWidth = routeLineWidth;
    }
}
