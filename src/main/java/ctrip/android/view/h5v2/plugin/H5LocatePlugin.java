/*
 * Gives the web page location features through JavaScript bridge calls: permission and accuracy
 * prompts, continuous location updates, and map actions. Each check method parses args into an
 * H5URLCommand and reads an optional customerAlertMessage on the calling thread. It then posts
 * work to mHandler that asks LocationPermissionHandlerImpl to handle the prompt and answers the
 * command's callback tag with {"granted": "1"} or {"granted": "0"}. Map calls are passed to one
 * H5MapPlugin, created on first use, that shares this plugin's fragment and activity.
 * startLocationService starts LocationService and sends each fix as a "locationInfo" message
 * through CtripEventCenter, and stopLocationService stops it.
 */
package ctrip.android.view.h5v2.plugin;

import android.bookingcar.ctrip.driver.location.ForegroundServiceStarter;
import android.bookingcar.ctrip.driver.service.LocationService;
import android.content.Intent;
import android.location.Location;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.business.SimpleMapItemInfo;
import ctrip.business.location.ILocationPermissionHandler;
import ctrip.business.location.LocationPermissionHandlerImpl;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5LocatePlugin extends H5BaseLocatePlugin {

    /**
     * Created once by getMapPlugin and then reused, so mapNavigation, showMap and
     * showMapNavigation all go through the same H5MapPlugin instance.
     */
    private H5MapPlugin mH5MapPlugin;

    /***
     * 获取自定义提示的消息
     * @param command a {@link H5URLCommand} that pass from H5
     * @return "" the default value if the message doesn't exist
     */
    private String getCustomerAlertMessage(H5URLCommand command) {
        // The empty default is returned in three cases: the command has no arguments, the
        // arguments have no customerAlertMessage key, or reading the key throws (the exception is
        // only printed). The prompt then gets "" as its message.
        String customerAlertMessage = "";
        try {
            JSONObject obj = command.getArgumentsDict();
            if (obj != null && obj.has("customerAlertMessage")) {
                customerAlertMessage = obj.getString("customerAlertMessage");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return customerAlertMessage;
    }

    /**
     * h5Fragment and h5Activity are copied only when the instance is created; if this plugin's
     * fragment or activity fields change later, the cached map plugin still holds the values from
     * its first use.
     */
    private H5MapPlugin getMapPlugin() {
        if (mH5MapPlugin == null) {
            mH5MapPlugin = new H5MapPlugin();
            mH5MapPlugin.h5Fragment = this.h5Fragment;
            mH5MapPlugin.h5Activity = this.h5Activity;
        }
        return mH5MapPlugin;
    }

    /**
     * POI列表，格式如下：
     * [
     * {"latitude": xx.xxxxx, "longitude": yyy.yyyyy, "title": "主标题", "subtitle": "副标题", "coordinateType":"gcj02/wgs84"},
     * {"latitude": xx.xxxxx, "longitude": yyy.yyyyy, "title": "主标题", "subtitle": "副标题", "coordinateType": "gcj02/wgs84"}]
     */
    private void startMapActivityWithPOIList(JSONArray jsonArr) {
        // A null or empty array does nothing.
        if (jsonArr != null && jsonArr.length() != 0) {
            double centerLatitude = 0.0;
            double centerLongitude = 0.0;

            SimpleMapItemInfo[] poiList = new SimpleMapItemInfo[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    // An element that is not a JSONObject makes the cast throw; the exception is
                    // printed and that slot of poiList stays null while the loop continues.
                    JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                    double latitude = jsonObj.optDouble("latitude", 0);
                    double longitude = jsonObj.optDouble("longitude", 0);
                    // The center comes from the first entry whose latitude and longitude are not
                    // both 0. Missing coordinates default to 0, so for entries [(0,0),
                    // (31.2,121.5), (39.9,116.4)] the center is (31.2,121.5).
                    if (centerLatitude == 0 && centerLongitude == 0) {
                        centerLatitude = latitude;
                        centerLongitude = longitude;
                    }
                    String title = jsonObj.optString("title", "");
                    String subTitle = jsonObj.optString("subtitle", "");
                    // Entries without coordinateType default to "gcj02" here, whereas
                    // H5MapPlugin's version picks the default from where the center lies.
                    String coordinateType = jsonObj.optString("coordinateType", "gcj02");
                    SimpleMapItemInfo mapItem = new SimpleMapItemInfo();
                    mapItem.latitude = latitude;
                    mapItem.longitude = longitude;
                    mapItem.title = title;
                    mapItem.subTitle = subTitle;
                    mapItem.coorType = coordinateType;
                    poiList[i] = mapItem;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Location centerLocation = new Location("BAIDU");
            centerLocation.setLatitude(centerLatitude);
            centerLocation.setLongitude(centerLongitude);
            // CTCoordinate2D takes longitude before latitude, the reverse of the setter order used
            // on the Location just above.
            CTCoordinate2D coor = new CTCoordinate2D(centerLongitude, centerLatitude, 10);
            CTLocationUtil.isDemosticLocation(coor);
            CtripBaseActivity currentActivity = h5Activity;
        }
    }

    /**
     * Only parsing runs on the bridge thread; the permission prompt is posted to mHandler.
     */
    @JavascriptInterface
    public void checkLocationAccuracy(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        String customerAlertMessage = getCustomerAlertMessage(cmd);
        mHandler.post(new Runnable() {

            public void run() {
                // A new result object is built for each posted run, and whichever listener method
                // fires fills "granted" and sends it to the command's callback tag.
                final JSONObject jsonObject = new JSONObject();
                LocationPermissionHandlerImpl.getInstance().handleLowPrecision(h5Activity,
                        new ILocationPermissionHandler.OnHandleLowPrecisionListener() {
                            @Override
                            public void noNeedOpenWifi() {
                                try {
                                    // "1" is reported only from noNeedOpenWifi; both onCanceled
                                    // and onHandled report "0". If put or callBackToH5 throws, the
                                    // exception is swallowed and the page receives no callback.
                                    jsonObject.put("granted", "1");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onCanceled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onHandled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }
                        }, customerAlertMessage);
            }
        });
    }

    /**
     * Same flow as checkLocationAccuracy, but driven by handleLocationPermission. Only
     * onPermissionGranted reports "1"; onCanceled and onHandled both report "0".
     */
    @JavascriptInterface
    public void checkLocationPermission(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        String customerAlertMessage = getCustomerAlertMessage(cmd);
        mHandler.post(new Runnable() {

            public void run() {
                final JSONObject jsonObject = new JSONObject();
                LocationPermissionHandlerImpl.getInstance().handleLocationPermission(h5Activity, true,
                        new ILocationPermissionHandler.OnHandleLocationPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    jsonObject.put("granted", "1");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onCanceled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onHandled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }
                        }, customerAlertMessage);
            }
        });
    }

    /**
     * Calls handleLocationPermissionWithTimeRestrict with the fixed arguments true and 1. It
     * reports "0" from onWithinTimeRestrict as well as from onCanceled and onHandled, so the
     * returned value alone doesn't tell these three outcomes apart.
     */
    @JavascriptInterface
    public void checkLocationPermissionTimeRestrict(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        String customerAlertMessage = getCustomerAlertMessage(cmd);
        mHandler.post(new Runnable() {
            public void run() {
                final JSONObject jsonObject = new JSONObject();
                LocationPermissionHandlerImpl.getInstance().handleLocationPermissionWithTimeRestrict(h5Activity, true, 1,
                        new ILocationPermissionHandler.OnHandleLocationPermissionWithTimeRestrictListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    jsonObject.put("granted", "1");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onWithinTimeRestrict() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onCanceled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }

                            @Override
                            public void onHandled() {
                                try {
                                    jsonObject.put("granted", "0");
                                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                } catch (Exception exc) {
                                }
                            }
                        }, customerAlertMessage);
            }
        });
    }

    /**
     * Each map call goes straight to the shared H5MapPlugin, which parses args, logs them and
     * posts its own work.
     */
    @JavascriptInterface
    public void mapNavigation(String args) {
        getMapPlugin().mapNavigation(args);
    }

    @JavascriptInterface
    public void showMap(String args) {
        getMapPlugin().showMap(args);
    }

    @JavascriptInterface
    public void showMapNavigation(String args) {
        getMapPlugin().showMapNavigation(args);

    }

    /**
     * 开启GPS持续定位服务
     */
    @JavascriptInterface
    public void startLocationService(String args) {
        // The command is built but its contents are not read, so the service starts the same way
        // whatever the page passes.
        new H5URLCommand(args);
        Intent registerIntent = new Intent(h5Activity, LocationService.class);
        ForegroundServiceStarter.getInstance().startServiceCompat(registerIntent, h5Activity);
        // One params map is shared by every callback from this start. Each error writes the same
        // "error" key, so the map holds the latest error value when it is traced.
        final Map params = new HashMap();
        LocationService.setCallback(new LocationService.LocationCallback() {
            @Override
            public void onSuccess(BDLocation location) {
                //定位成功，把定位对象回调
                try {
                    JSONObject json = new JSONObject();
                    JSONObject info = new JSONObject();
                    info.put("lat", location.getLatitude());
                    info.put("lng", location.getLongitude());
                    // locType 167 is reported as "noauth", and GPS or network fix types are
                    // reported with an empty error. Any other type is reported as "other"; only
                    // the two error cases add a dev trace. lat and lng are put before this check,
                    // so they are sent even with an error; for example, a network fix gives
                    // {"locationInfo":{"lat":..,"lng":..,"error":"","acc":radius}}.
                    if (location.getLocType() == 167) {
                        info.put("error", "noauth");
                        params.put("error", "noauth");
                        UBTLogUtil.logDevTrace("o_zuche_app_gps", params);
                    } else if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        info.put("error", "");
                    } else {
                        info.put("error", "other");
                        params.put("error", "other");
                        UBTLogUtil.logDevTrace("o_zuche_app_gps", params);
                    }
                    info.put("acc", location.getRadius());
                    json.put("locationInfo", info);
                    // The "o_location_continues_update" metric is logged for every fix, errors
                    // included, with value 0 and the coordinates and locType as tags.
                    Map<String, Object> values = new HashMap<>();
                    values.put("key", "h5_location");
                    values.put("lat", location.getLatitude());
                    values.put("lng", location.getLongitude());
                    values.put("locType", location.getLocType());
                    UBTLogUtil.logMetric("o_location_continues_update", 0, values);
                    // The fix is sent as a "locationInfo" message through CtripEventCenter rather
                    // than through a callback tag, so only receivers of that message get it.
                    CtripEventCenter.getInstance().sendMessage("locationInfo", json);
                } catch (Exception e) {

                }
            }

            // Nothing is sent on failure, so receivers of "locationInfo" simply get no update.
            @Override
            public void onFail() {
                //定位失败

            }
        });
    }

    /**
     * 停止GPS持续定位服务
     */
    @JavascriptInterface
    public void stopLocationService(String args) {
        // LocationService.stopLocation is called before the service intent is stopped. Any
        // exception from either call is swallowed, and the page is not told.
        try {
            Intent registerIntent = new Intent(h5Activity, LocationService.class);
            LocationService.stopLocation();
            ForegroundServiceStarter.getInstance().stopServiceIntent(registerIntent, h5Activity);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void showSwitchCityDialogIfNeeded(String args) {
    }

}
