// Stand-in for the AMap navigation SDK (com.amap.api.navi): which page the navigation opens on.
package com.amap.api.navi;

public enum AmapPageType {
    /**
     * Only NAVI here; the SDK also has ROUTE.
     */
    NAVI
}
