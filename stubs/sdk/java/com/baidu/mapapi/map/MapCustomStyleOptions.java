// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): which custom map style to load.
package com.baidu.mapapi.map;

public class MapCustomStyleOptions {
    String customStyleId;
    String localCustomStylePath;

    public MapCustomStyleOptions customStyleId(String customStyleId) {
        this.customStyleId = customStyleId;
        return this;
    }

    public MapCustomStyleOptions localCustomStylePath(String path) {
        this.localCustomStylePath = path;
        return this;
    }
}
