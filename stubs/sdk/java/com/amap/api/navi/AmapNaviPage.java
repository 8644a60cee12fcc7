// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi). No routing engine and no
// map page: showing a trip builds the app's bottom view, reports a route with one id, starts and
// reports the trip's start point as the first fix.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private android.view.View bottomView;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        if (params == null || params.getEnd() == null) {
            callback.onCalculateRouteFailure(1);
            return;
        }
        bottomView = callback.getCustomNaviBottomView();
        callback.onCalculateRouteSuccess(new int[]{1});
        callback.onStartNavi(1);
        Poi start = params.getStart();
        if (start != null && start.getCoordinate() != null) {
            callback.onLocationChange(new AMapNaviLocation(
                    new NaviLatLng(start.getCoordinate().latitude, start.getCoordinate().longitude)));
        }
    }

    /** The bottom view the app gave for the page being shown. */
    public android.view.View getBottomView() {
        return bottomView;
    }
}
