// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): no POI service; searches answer empty.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
