// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a text label on the stand-in BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    LatLng position;
    String text;
    int fontSize;
    int fontColor;
    int bgColor;

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
