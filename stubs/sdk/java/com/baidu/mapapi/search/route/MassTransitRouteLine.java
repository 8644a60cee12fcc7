// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): a public transport route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class MassTransitRouteLine extends RouteLine<MassTransitRouteLine.TransitStep> {
    public static class TransitStep extends RouteStep {
    }
}
