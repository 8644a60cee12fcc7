// Stand-in for the AMap navigation SDK's AmapNaviType (com.amap.api.navi).
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
