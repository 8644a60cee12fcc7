// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi). No navigation engine:
// opening the route page keeps the params and the callback and takes the opener's custom views, as
// the page would show them; no route is calculated. Where the car is comes from Android's last known
// GPS fix, handed on in AMap's datum (GCJ02) when the page opens. Exiting the page tells the callback.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private View bottomView;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        this.params = params;
        this.callback = callback;
        this.bottomView = callback != null ? callback.getCustomNaviBottomView() : null;
        AMapNaviLocation location = lastFix(context);
        if (callback != null && location != null) {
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

    public void exitRouteActivity() {
        INaviInfoCallback current = callback;
        params = null;
        callback = null;
        bottomView = null;
        if (current != null) {
            current.onExitPage(0);
        }
    }

    /** The params of the open page, or null when none is open. */
    public AmapNaviParams getShownParams() {
        return params;
    }

    /** The bottom view the open page shows, as its opener made it. */
    public View getShownBottomView() {
        return bottomView;
    }
}
