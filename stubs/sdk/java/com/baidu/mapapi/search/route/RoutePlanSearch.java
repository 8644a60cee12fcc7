// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route). No routing
// service: a route is the straight legs from the start through the via points to the end, with
// great-circle lengths and travel times at a nominal speed (driving 30 km/h, walking 4.5 km/h,
// public transport 20 km/h). Start and end closer than 10 m give ST_EN_TOO_NEAR, a missing point
// SEARCH_OPTION_ERROR. Results arrive on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private static final double DRIVING_SPEED = 30 / 3.6;
    private static final double WALKING_SPEED = 4.5 / 3.6;
    private static final double TRANSIT_SPEED = 20 / 3.6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || listener == null || destroyed) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        List<PlanNode> nodes = nodes(option.from, option.passBy, option.to);
        result.error = check(nodes);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteLine line = new DrivingRouteLine();
            List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
            for (int i = 0; i + 1 < nodes.size(); i++) {
                // This method reads neither policy nor trafficPolicy. Each driving step therefore
                // gets a traffic list of zeros (unknown), one entry for its single segment, even
                // when ROUTE_PATH_AND_TRAFFIC is asked for. The SDK reports actual traffic states
                // for that request.
                DrivingRouteLine.DrivingStep step = step(new DrivingRouteLine.DrivingStep(), nodes.get(i), nodes.get(i + 1), DRIVING_SPEED);
                step.trafficList = new int[step.getWayPoints().size() - 1];
                steps.add(step);
            }
            fill(line, steps);
            result.routeLines.add(line);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option == null || listener == null || destroyed) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult();
        List<PlanNode> nodes = nodes(option.from, null, option.to);
        result.error = check(nodes);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteLine line = new WalkingRouteLine();
            List<WalkingRouteLine.WalkingStep> steps = new ArrayList<>();
            steps.add(step(new WalkingRouteLine.WalkingStep(), nodes.get(0), nodes.get(1), WALKING_SPEED));
            fill(line, steps);
            result.routeLines.add(line);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        if (option == null || listener == null || destroyed) {
            return false;
        }
        final MassTransitRouteResult result = new MassTransitRouteResult();
        List<PlanNode> nodes = nodes(option.from, null, option.to);
        result.error = check(nodes);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            MassTransitRouteLine line = new MassTransitRouteLine();
            List<MassTransitRouteLine.TransitStep> steps = new ArrayList<>();
            // The SDK splits a public transport route into walking and riding legs. Here the whole
            // trip is one straight step.
            steps.add(step(new MassTransitRouteLine.TransitStep(), nodes.get(0), nodes.get(1), TRANSIT_SPEED));
            fill(line, steps);
            result.routeLines.add(line);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetMassTransitRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static List<PlanNode> nodes(PlanNode from, List<PlanNode> via, PlanNode to) {
        List<PlanNode> nodes = new ArrayList<>();
        nodes.add(from);
        if (via != null) {
            nodes.addAll(via);
        }
        nodes.add(to);
        return nodes;
    }

    private static SearchResult.ERRORNO check(List<PlanNode> nodes) {
        for (PlanNode node : nodes) {
            if (node == null || node.location == null) {
                return SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
            }
        }
        LatLng start = nodes.get(0).location, end = nodes.get(nodes.size() - 1).location;
        if (nodes.size() == 2 && DistanceUtil.getDistance(start, end) < 10) {
            return SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        }
        return SearchResult.ERRORNO.NO_ERROR;
    }

    private static <S extends RouteStep> S step(S step, PlanNode from, PlanNode to, double speed) {
        double distance = DistanceUtil.getDistance(from.location, to.location);
        step.setWayPoints(Arrays.asList(from.location, to.location));
        step.setDistance((int) Math.round(distance));
        step.setDuration((int) Math.round(distance / speed));
        return step;
    }

    private static <S extends RouteStep> void fill(RouteLine<S> line, List<S> steps) {
        int distance = 0, duration = 0;
        for (S step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
        line.setSteps(steps);
        line.setDistance(distance);
        line.setDuration(duration);
    }
}
