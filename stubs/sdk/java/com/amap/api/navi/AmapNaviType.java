// Stand-in for the AMap navigation SDK (com.amap.api.navi): how the route is travelled.
package com.amap.api.navi;

public enum AmapNaviType {
    /**
     * Only DRIVER here; the SDK also has walking and riding types.
     */
    DRIVER
}
