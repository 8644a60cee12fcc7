// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi); see PoiSearch.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
