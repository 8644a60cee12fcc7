// Stand-in for the AMap navigation SDK (com.amap.api.navi): what a navigation page is opened with.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {

    /**
     * Keeps none of its arguments, unlike the SDK's params.
     */
    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
    }

    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean destroy) {
    }
}
