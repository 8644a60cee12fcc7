// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi). No navigation engine:
// opening the route page takes the opener's custom bottom view, as the page would show it; no
// route is calculated and no location is reported.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        if (callback != null) {
            callback.getCustomNaviBottomView();
        }
    }
}
