/*
 * Listens for broadcasts carrying "latitude" and "longitude" doubles. It stores each valid point,
 * tagged by region, in the shared CoordinateUtil.currentLocation.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.location.CtripLatLng.CTLatLngType;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;

public class LocationSuccessReceiver extends BroadcastReceiver {

    /**
     * CTCoordinate2D takes longitude first. The Taiwan test runs first, and those points are
     * converted with GCJ02ToWGS84. Other domestic points are tagged COMMON, and the rest GPS.
     */
    public static CtripLatLng getFormatCtripLatlng(double lat, double lng) {
        if(CTLocationUtil.isTaiwanLocation(new CTCoordinate2D(lng,lat))){
            return CoordinateUtil.GCJ02ToWGS84(Double.valueOf(lng), Double.valueOf(lat));
        }else if(CTLocationUtil.isDemosticLocation(new CTCoordinate2D(lng,lat))){
            return new CtripLatLng(lat, lng, CTLatLngType.COMMON);
        }else{
            return new CtripLatLng(lat, lng, CTLatLngType.GPS);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // -181 is outside the range of both coordinates, so it marks a missing extra. Both
            // values must be present for the location to update.
            double lat = intent.getDoubleExtra("latitude", -181);
            double lng = intent.getDoubleExtra("longitude", -181);
            L.d("nativeLocation", "receive location : " + lng + "," + lat);
            if (lat != -181 && lng != -181) {
                CoordinateUtil.currentLocation = getFormatCtripLatlng(lat, lng);
            }
        }
    }
}
