// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi). No navigation engine:
// opening the route page shows the opener's custom bottom view over the opening screen, as the page
// would show it; no route is calculated. Where the car is comes from Android's last known GPS fix,
// handed on in AMap's datum (GCJ02) when the page opens.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        if (callback == null) {
            return;
        }
        View bottom = callback.getCustomNaviBottomView();
        if (bottom != null && context instanceof Activity) {
            ((Activity) context).addContentView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The car's place is reported once, from the last GPS fix, as the page opens. The SDK
        // keeps calling onLocationChange while it navigates.
        AMapNaviLocation location = lastFix(context);
        if (location != null) {
            callback.onLocationChange(location);
        }
    }

    private static AMapNaviLocation lastFix(Context context) {
        Location fix;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = manager != null ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return null;
        }
        double lat = fix.getLatitude(), lng = fix.getLongitude();
        ConvertResult result = GeoConvert.convertByGeoPoint(lat, lng, GeoType.WGS84, GeoType.GCJ02);
        if (result != null && result.geoPoint != null) {
            lat = result.geoPoint.latitude;
            lng = result.geoPoint.longitude;
        }
        AMapNaviLocation location = new AMapNaviLocation();
        location.setCoord(new NaviLatLng(lat, lng));
        return location;
    }
}
