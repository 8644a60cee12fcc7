/*
 * Builds Baidu map overlay options for a walking route: step node markers and one connected
 * polyline per step, plus the list of node coordinates returned by getOverlayStepsLatLng. setData
 * must be called first; until then getOverlayOptions returns null and getOverlayStepsLatLng an
 * empty list. Node markers carry their step index in an extra Bundle, and onMarkerClick matches
 * the clicked marker against the base class's mOverlayList to read that index back.
 */
package com.ctrip.implus.kit.location;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class CtripBaiduWalkingRouteOverlay extends CtripBaiduOverlayManager {

  /**
   * Route given to setData; while null, nothing is drawn.
   */
  private WalkingRouteLine mRouteLine = null;
  /**
   * Color and width are read through getLineColor and getLineWidth for every segment, so
   * overriding those getters restyles the whole line.
   */
  private int mRouteLineColor = -9842176;
  private int mRouteLineWidth = 12;

  public CtripBaiduWalkingRouteOverlay(BaiduMap baiduMap) {
    super(baiduMap);
  }

  public int getLineColor() {
    return mRouteLineColor;
  }

  public int getLineWidth() {
    return mRouteLineWidth;
  }

  @Override
  public final List<OverlayOptions> getOverlayOptions() {
    // Returns null rather than an empty list when no route is set, so callers must check for it.
    if (this.mRouteLine == null) {
      return null;
    }
    List<OverlayOptions> routeOverlays = new ArrayList<>();
    if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {

      // When isFromCRN is set, only the polylines are produced and no node markers are added.
      if (!isFromCRN) {
        for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
          Bundle extra = new Bundle();
          // The step index goes into the marker's Bundle so a click can be mapped back to its
          // step; indexOf returns the first equal step.
          extra.putInt("index", mRouteLine.getAllStep().indexOf(step));
          RouteNode node;
          if ((node = step.getEntrance()) != null) {
            MarkerOptions markerOptions = new MarkerOptions().
                    position(step.getEntrance().getLocation()).
                            rotate((360 - step.getDirection())).
                            zIndex(isFromCRN ? 0 : 10).
                            anchor(0.5f, 0.5f).
                            extraInfo(extra).
                            icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_line_node.png"));
            routeOverlays.add(markerOptions);
          }

          // Only the last step adds its exit marker, so n steps give at most n+1 node markers. The
          // exit marker has no extraInfo, so onMarkerClick never dispatches it.
          if (mRouteLine.getAllStep().indexOf(step) == mRouteLine.getAllStep().size() - 1) {
            if ((node = step.getExit()) != null) {
              MarkerOptions markerOptions = new MarkerOptions().
                      position(step.getExit().getLocation()).
                              anchor(0.5f, 0.5f).
                      zIndex(isFromCRN ? 0 : 10).
                              icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_line_node.png"));
              routeOverlays.add(markerOptions);
            }
          }
        }
      }

      // Each segment starts at the last point of the previous one so the line stays connected
      LatLng lastPoint = null;
      // Each step that yields way points adds one polyline. A step whose getWayPoints throws is
      // skipped, and lastPoint keeps the previous end, so the next segment bridges the gap.
      for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
        List<LatLng> nodes = null;
        try {
          nodes = step.getWayPoints();
        } catch (Throwable e1) {
          e1.printStackTrace();
        }
        if (nodes != null) {
          List<LatLng> points = new ArrayList<>();
          if (lastPoint != null) {
            points.add(lastPoint);
          }
          points.addAll(nodes);

          // zIndex 0 keeps the lines below the node markers, which use 10 on this path.
          OverlayOptions polyline =
                  new PolylineOptions().points(points).
                          width(getLineWidth()).color(getLineColor())
                          .zIndex(0);
          routeOverlays.add(polyline);
          lastPoint = nodes.get(nodes.size() - 1);
        }
      }

    }
    return routeOverlays;
  }

  @Override
  public List<LatLng> getOverlayStepsLatLng() {
    // Gets the entrance of each step, plus the exit of the last step when that step also has an
    // entrance. Three steps that all have nodes give four points.
    List<LatLng> routeOverlaysPoints = new ArrayList<>();
    if (this.mRouteLine == null ||
            !(mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0)) {
      return routeOverlaysPoints;
    }

    for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
      if (step.getEntrance() != null) {
        routeOverlaysPoints.add(step.getEntrance().getLocation());
      }

      if (mRouteLine.getAllStep().indexOf(step) == mRouteLine.getAllStep().size() - 1) {
        if (step.getExit() != null && step.getEntrance() != null) {
          routeOverlaysPoints.add(step.getExit().getLocation());
        }
      }
    }

    return routeOverlaysPoints;
  }

  @Override
  public final boolean onMarkerClick(final Marker marker) {
    // Returns true on every call, so the marker click is always reported as handled.
    for (Overlay mMarker : mOverlayList) {
      if (mMarker instanceof Marker) {
        if (mMarker.equals(marker) && marker.getExtraInfo() != null) {
          onRouteNodeClick(marker.getExtraInfo().getInt("index"));
        }
      }
    }
    return true;
  }

  @Override
  public boolean onPolylineClick(final Polyline polyline) {
    // Forwards to the listener if one is set, then returns false.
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

  public void setData(WalkingRouteLine line) {
    mRouteLine = line;
  }

  public BitmapDescriptor getStartMarker() {
    return null;
  }

  public BitmapDescriptor getTerminalMarker() {
    return null;
  }

}
