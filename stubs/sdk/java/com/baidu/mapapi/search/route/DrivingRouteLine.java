// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    public static class DrivingStep extends RouteStep {
        int[] trafficList;

        /** Traffic state of each segment between way points (0: unknown). */
        public int[] getTrafficList() {
            return trafficList;
        }
    }
}
