// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): a found route, step by step.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
    protected List<T> steps;
    protected int distance;
    protected int duration;

    public List<T> getAllStep() {
        return steps;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    /** Travel time in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setSteps(List<T> steps) {
        this.steps = steps;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return steps == null || steps.isEmpty() ? null : steps.get(0).getEntrance();
    }

    public RouteNode getTerminal() {
        return steps == null || steps.isEmpty() ? null : steps.get(steps.size() - 1).getExit();
    }
}
