// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): never searched here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
