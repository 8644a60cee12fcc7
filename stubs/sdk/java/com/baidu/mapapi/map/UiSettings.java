// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the gesture switches of a map. The
// stand-in map takes no gestures, so they change nothing.
package com.baidu.mapapi.map;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setEnlargeCenterWithDoubleClickEnable(boolean enable) {
    }
}
