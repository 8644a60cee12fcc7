// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
    protected List<LatLng> wayPoints;
    protected int distance;
    protected int duration;

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setWayPoints(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public RouteNode getEntrance() {
        return wayPoints == null || wayPoints.isEmpty() ? null : new RouteNode(wayPoints.get(0));
    }

    public RouteNode getExit() {
        return wayPoints == null || wayPoints.isEmpty() ? null : new RouteNode(wayPoints.get(wayPoints.size() - 1));
    }
}
