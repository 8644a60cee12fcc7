/*
 * Exposes start and stop commands for a background location service to React Native under the
 * plugin name "ZCLocation". Starting builds an Intent for LocationService, starts it through
 * ForegroundServiceStarter and registers a static callback on LocationService. Each fix that
 * callback receives is turned into a JSON object {locationInfo: {lat, lng, error, acc}}, sent
 * through the event center under "locationInfo", and logged as a metric. Stopping calls
 * LocationService.stopLocation and then stops the service Intent. Neither command answers through
 * the React Native callback, and both ignore any exception they meet.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.app.Activity;
import android.bookingcar.ctrip.driver.location.ForegroundServiceStarter;
import android.bookingcar.ctrip.driver.service.LocationService;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CRNLocationPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "ZCLocation";
    }
    @CRNPluginMethod(value = "startLocationService")
    public void startLocationService(Activity activity, String viewTag,
                                     ReadableMap readableMap,
                                     Callback callback) {
        try {
            Intent locationIntent=new Intent(activity, LocationService.class);
            ForegroundServiceStarter.getInstance().startServiceCompat(locationIntent,activity);
            // Created once per start call and captured by the callback, so an "error" entry stays
            // in the map for later fixes.
            final Map logMap = new HashMap<>();
            LocationService.setCallback(new LocationService.LocationCallback() {
                @Override
                public void onSuccess(BDLocation location) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject locationInfo = new JSONObject();
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        locationInfo.put("lat", lat);
                        locationInfo.put("lng", lng);
                        // The location type picks the error field: a server error gives "noauth"
                        // and a dev trace, a GPS or network fix gives an empty string, and any
                        // other type gives "other" plus a dev trace.
                        if(location.getLocType() == BDLocation.TypeServerError){
                            locationInfo.put("error", "noauth");
                            logMap.put("error", "noauth");
                            UBTLogUtil.logDevTrace("o_zuche_app_gps", logMap);
                        }else if(location.getLocType()==BDLocation.TypeGpsLocation||location.getLocType()==BDLocation.TypeNetWorkLocation){
                            locationInfo.put("error", "");
                        }else{
                            locationInfo.put("error", "other");
                            logMap.put("error", "noauth");
                            UBTLogUtil.logDevTrace("o_zuche_app_gps", logMap);
                        }
                        // The fix's radius is sent as the accuracy value "acc".
                        locationInfo.put("acc", location.getRadius());
                        jsonObject.put("locationInfo", locationInfo);
                        Map metricMap = new HashMap();
                        metricMap.put("key", "rn_location");
                        metricMap.put("lat", location.getLatitude());
                        metricMap.put("lng", location.getLongitude());
                        metricMap.put("locType", location.getLocType());
                        // The metric is logged for every fix, whatever its error field holds.
                        UBTLogUtil.logMetric("o_location_continues_update", 0, metricMap);
                        // Location reaches JavaScript only through this event, and an exception
                        // anywhere in building it drops that fix without any notice.
                        CtripEventCenter.getInstance().sendMessage("locationInfo", jsonObject);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail() {
                }
            });
        } catch (Exception e) {
        }
    }

    @CRNPluginMethod(value = "stopLocationService")
    public void stopLocationService(Activity activity,String viewTag,
                                    ReadableMap readableMap,
                                    Callback callback){
        try {
            Intent locationIntent=new Intent(activity, LocationService.class);
            // Location updates are stopped through the static call before the service Intent is
            // stopped.
            LocationService.stopLocation();
            ForegroundServiceStarter.getInstance().stopServiceIntent(locationIntent,activity);
        }catch (Exception e){}
    }
}
