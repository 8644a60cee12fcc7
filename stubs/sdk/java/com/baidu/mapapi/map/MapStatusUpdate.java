// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a change of the camera, applied by the
// stand-in BaiduMap to its current status and view size.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(BaiduMap map, MapStatus current);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
