// Stand-in for the AMap navigation SDK's AmapPageType (com.amap.api.navi).
package com.amap.api.navi;

public enum AmapPageType {
    ROUTE, NAVI
}
