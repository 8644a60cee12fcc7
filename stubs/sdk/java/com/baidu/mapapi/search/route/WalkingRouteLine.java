// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
    public static class WalkingStep extends RouteStep {
        /** Heading of the step in degrees clockwise from north, from its first to its last point. */
        public int getDirection() {
            if (wayPoints == null || wayPoints.size() < 2) {
                return 0;
            }
            LatLng from = wayPoints.get(0), to = wayPoints.get(wayPoints.size() - 1);
            double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
            double dLng = Math.toRadians(to.longitude - from.longitude);
            double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                    Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
            return (int) Math.round((bearing + 360) % 360);
        }
    }
}
