/*
 * Exposes location services to React Native pages as the plugin named "Location": a permission
 * query, a one-shot locate request and a map navigation chooser. locate turns the JS params into a
 * LocateParams, clamps the timeout and starts the shared CTLocationManager. Its listener gathers
 * coordinate, address and city results into one JSONObject and replies when the stage picked by
 * locateLevel arrives, or replies with a coded message on failure. showMapNavigation reads start
 * and end points, moves the start into the end point's coordinate system and opens a dialog for
 * picking a map app, whose pick is sent back. Every reply goes through the Callback passed with
 * that call.
 */
package android.bookingcar.ctrip.driver.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.content.PermissionChecker;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.location.CtripMapLatLng;
import ctrip.android.location.ILocationPermissionHandler;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.map.CtripLatLng;
import ctrip.business.map.MapNavigationModel;
import ctrip.business.map.MapNavigationUtil;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.geo.convert.GeoType;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNLocatePlugin implements CRNPlugin {

    /**
     * Keys under which the locate listener stores each stage's result in the shared response
     * object.
     */
    private static final String COORDINATE = "coordinate";
    private static final String CTRIP_CITY = "ctripCity";
    private static final String ADDRESS = "address";

    /**
     * Filled from the JS params map by ReactNativeJson.convertToPOJO, so the field names are the
     * keys the JS side must send; any field not sent keeps the default set here.
     */
    @ProguardKeep
    public static class LocateParams {
        // 0-城市信息; 1-逆地址; 2-经纬度;默认值为0
        public int locateLevel = 0;
        // 单位:秒, 默认为0
        public int timeout = 0;
        // 是否强制定位,默认为false
        public boolean isForceLocate = false;
        // 隐私或定位弹窗文案
        public String customerAlertMessage = "";
        // 业务线代码
        public String bizType = "";
        /**
         * Passed with isForceLocate to parseLocationType to pick the CTLocationType handed to
         * startLocating.
         */
        public String locationType = "0";
    }

    @Override
    public String getPluginName() {
        return "Location";
    }

    /**
     * Converts the JSON to a native map first. If that yields null, the reply is a failed map
     * alone with a fixed message, whatever success says. Otherwise gotoCallback gets two
     * arguments: a status map built with an empty ID, and the data map.
     */
    private void invokeCallback(boolean success, Callback callback, String errorMsg, JSONObject responseJson) {
        WritableNativeMap result = ReactNativeJson.convertJsonToMap(responseJson);
        if (result != null) {
            CRNPluginManager.gotoCallback(callback,
                    success ? CRNPluginManager.buildSuccessMap("") : CRNPluginManager.buildFailedMap("", errorMsg),
                    result);
        } else {
            callback.invoke(CRNPluginManager.buildFailedMap("", "Error when generate json"));
        }
    }

    @CRNPluginMethod("hasLocationPermission")
    public void hasLocationPermission(Activity activity, String containerID, ReadableMap params,
            Callback callback) {
        // Replies with a bare boolean and checks only fine location, while the handler inside
        // locate checks coarse location.
        callback.invoke(PermissionUtils.hasSelfPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * 普通定位方式
     */
    @CRNPluginMethod("locate")
    public void locate(Activity activity, String containerID, ReadableMap params, Callback callback) {
        LocateParams pojo = ReactNativeJson.convertToPOJO(params, LocateParams.class);
        // If the params cannot be converted, the method returns before locating starts and the
        // callback is never invoked.
        if (pojo == null) {
            return;
        }

        // 定位等级
        final int locateLevel = pojo.locateLevel;

        int timeout = pojo.timeout;
        // Only 2 to 59 seconds are kept; anything else becomes 15. For example, 0 becomes 15 and
        // then 15000 ms, while 30 stays 30 and becomes 30000 ms.
        if (timeout <= 1 || timeout >= 60) {
            pojo.timeout = 15;
        }
        timeout = pojo.timeout * 1000; // 秒->毫秒

        // Both flags are fixed to true here and passed straight to startLocating.
        boolean needHighAccuracy = true;
        boolean callbackCacheData = true;
        String locationType = pojo.locationType;
        CTLocationType type = CTLocationManager.getInstance().parseLocationType(locationType, pojo.isForceLocate);

        // One object shared by all listener callbacks. Each stage adds its own key, so a reply
        // carries every stage that has reported so far, and a failure reply carries the partial
        // data too.
        final JSONObject data = new JSONObject();
        // The third argument is the inverse of isForceLocate, so a forced locate passes false.
        CTLocationManager.getInstance().startLocating(pojo.bizType, timeout, !pojo.isForceLocate,
                new CTLocationListener() {

                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                        // A null coordinate ends this stage with no reply, even when locateLevel
                        // is 2.
                        if (coordinate == null) {
                            return;
                        }
                        JSONObject coordinateJson = new JSONObject();
                        try {
                            coordinateJson.put("longitude", coordinate.longitude);
                            coordinateJson.put("latitude", coordinate.latitude);

                            if (coordinate.coordinateType != null) {
                                // UNKNOWN is overwritten on the coordinate object itself, so the
                                // reported type is GCJ02's name in lower case.
                                if (coordinate.coordinateType == CTCoordinateType.UNKNOWN) {
                                    coordinate.coordinateType = CTCoordinateType.GCJ02;
                                }
                                coordinateJson.put("coordinateType",
                                        coordinate.coordinateType.getName().toLowerCase());
                            }
                            data.put(COORDINATE, coordinateJson);

                            data.put("geo", coordinate.toJSONObjectForHybrid());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }

                        // Level 2 replies as soon as coordinates arrive. A locateLevel outside 0
                        // to 2 matches none of the three checks, so only a failure can produce a
                        // reply.
                        if (locateLevel == 2) {
                            invokeCallback(true, callback, "", data);
                        }
                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                        JSONObject geoAddressJson = new JSONObject();
                        try {
                            // Stored under "address"; level 1 replies at this point.
                            data.put(ADDRESS, geoAddress.toJSONObjectForHybrid());

                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }

                        if (locateLevel == 1) {
                            invokeCallback(true, callback, "", data);
                        }
                    }

                    @Override
                    public void onLocationCtripCity(CTCtripCity ctCtripCity) {
                        try {
                            // Stored under "ctripCity"; level 0, the default, replies at this
                            // point.
                            data.put(CTRIP_CITY, ctCtripCity.toJSONObject());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        if (locateLevel == 0) {
                            invokeCallback(true, callback, "", data);
                        }
                    }

                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType failType) {
                        // Each listed fail type gets a message with a negative numeric prefix. Any
                        // other type keeps the generic text, and the reply is always a failure
                        // carrying whatever data was gathered.
                        String errorMsg = "定位失败";
                        switch (failType) {
                            case CTLocationFailTypeNotEnabled:
                                errorMsg = "(-201)定位未开启";
                                break;
                            case CTLocationFailTypeAuthorizationNotStart:
                                errorMsg = "(-209)无权限";
                                break;
                            case CTLocationFailTypeCoordinate:
                                errorMsg = "(-202)获取经纬度失败";
                                break;
                            case CTLocationFailTypeGeoAddress:
                                errorMsg = "(-204)逆地址解析失败";
                                break;
                            case CTLocationFailTypeCtripCity:
                                errorMsg = "(-205)获取Ctrip城市信息失败";
                                break;
                            case CTLocationFailTypeTimeout:
                                errorMsg = "(-203)定位超时";
                                break;
                            case CTLocationFailTypeManualTypeNotAllow:
                                errorMsg = "(-207)Manual类型biztype不对";
                                break;
                            case CTLocationFailTypePrivacyRestrictedMode:
                                errorMsg = "(-208)隐私限制模式";
                                break;
                            default:
                                break;
                        }
                        invokeCallback(false, callback, errorMsg, data);
                    }
                },
                needHighAccuracy, callbackCacheData, new ILocationPermissionHandler() {
                    @Override
                    public void handlePermission(Context context, final OnLocationPermissionHandleResultListener callback) {
                        // With a null context or listener, neither granted nor denied is
                        // signalled.
                        if (context == null || callback == null) {
                            return;
                        }
                        // Grants only when coarse location permission is granted and the location
                        // service is available; if either is missing, it reports denied.
                        boolean hasLocationPermission = PermissionChecker.checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
                        boolean isOpen = CTLocationUtil.isLocationServiceAvailable();
                        if (hasLocationPermission && isOpen) {
                            callback.onPermissionGranted();
                        } else {
                            callback.onPermissionDenied();
                        }

                    }
                }, pojo.customerAlertMessage, type);
    }

    @CRNPluginMethod("getCachedLocationData")
    public void getCachedLocationData(Activity activity, String containerID, ReadableMap params, Callback callback) {

    }

    @CRNPluginMethod("showMapNavigation")
    public void showMapNavigation(Activity activity, String containerID, ReadableMap params, Callback callback) {
        // With null params there is no reply at all.
        if (null == params) {
            return;
        }
        try {
            // These helpers may return null. A missing start or end value becomes 0.0 in the map
            // points built below.
            Number startLat = CRNPluginManager.checkValidDouble(params, "fromLatitude");
            Number startLLng = CRNPluginManager.checkValidDouble(params, "fromLongitude");
            String startLocPoiName = CRNPluginManager.checkValidString(params, "fromAddressTitle");
            Number endLLat = CRNPluginManager.checkValidDouble(params, "toLatitude");
            Number endLng = CRNPluginManager.checkValidDouble(params, "toLongitude");
            String endLocPoiName = CRNPluginManager.checkValidString(params, "toAddressTitle");

            // The start system defaults to "gcj02". The end system defaults to the start system
            // unless coordinateType2 is given.
            String startLatType = "gcj02";
            if (params.hasKey("coordinateType")) {
                startLatType = params.getString("coordinateType");
            }
            String endLatType = startLatType;
            if (params.hasKey("coordinateType2")) {
                endLatType = params.getString("coordinateType2");
            }

            CtripMapLatLng startMapLatLng = new CtripMapLatLng(GeoUtils.getGeoTypeFromStr(startLatType),
                    null != startLat ? startLat.doubleValue() : 0.0, null != startLLng ? startLLng.doubleValue() : 0.0);
            CtripMapLatLng endMapLatLng = new CtripMapLatLng(GeoUtils.getGeoTypeFromStr(endLatType),
                    null != endLLat ? endLLat.doubleValue() : 0.0, null != endLng ? endLng.doubleValue() : 0.0);

            // When the systems differ, the start point is converted in place into the end point's
            // system. For example, a WGS84 start with a BD09 end becomes BD09. If the end is not
            // BD09, GCJ02 or WGS84, the start keeps its own system.
            if (startMapLatLng.getCoordinateType() != endMapLatLng.getCoordinateType()) {
                // 起终点坐标系类型不一致，先将其中一个坐标转为另外一个的坐标系
                if (endMapLatLng.getCoordinateType() == GeoType.BD09) {
                    // 终点是百度坐标系，则将起点坐标转为百度坐标系，都转为百度坐标系
                    startMapLatLng.convetTypeLatLng(GeoType.BD09);
                } else if (endMapLatLng.getCoordinateType() == GeoType.GCJ02) {
                    // 终点是国测局坐标系，则将起点坐标转为国测局坐标系，都转为国测局坐标系
                    startMapLatLng.convetTypeLatLng(GeoType.GCJ02);
                } else if (endMapLatLng.getCoordinateType() == GeoType.WGS84) {
                    // 终点是WGS84坐标系，则将起点坐标转为WGS84坐标系，都转为wgs84坐标系
                    startMapLatLng.convetTypeLatLng(GeoType.WGS84);
                }
            }

            // Taken from the end point; after the conversion above it also describes the start
            // point.
            CtripLatLng.CTLatLngType latlngType = GeoUtils.getLatLngTypeFromGeoType(endMapLatLng.getCoordinateType());

            String navigateMode = "driving";
            if (params.hasKey("navigateMode")) {
                navigateMode = params.getString("navigateMode");
            }

            // 默认国内导航
            int navType = MapNavigationUtil.NormalNav;
            // A missing end coordinate stops here with no reply, after the map points were already
            // built with 0.0 defaults.
            if (null == endLLat || null == endLng) {
                return;
            }
            // 终点在台湾或海外时为海外导航
            try {
                CTCoordinate2D endCoordinate = new CTCoordinate2D(endLng.doubleValue(), endLLat.doubleValue(), 10);
                boolean ISSAFE = CTLocationUtil.isTaiwanLocation(endCoordinate);
                if (ISSAFE || CTLocationUtil.isOverseaLocation(endCoordinate)) {
                    navType = MapNavigationUtil.OverseaNav;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean navigateFromUserLocation = false;
            if (params.hasKey("navigateFromUserLocation")) {
                navigateFromUserLocation = params.getBoolean("navigateFromUserLocation");
            }


            // The start uses the converted values, while the end uses the raw inputs, which are
            // already in latlngType's system.
            MapNavigationModel mapNavigationModel = new MapNavigationModel(startMapLatLng.getLatitude(),
                    startMapLatLng.getLongitude(), startLocPoiName,
                    endLLat.doubleValue(), endLng.doubleValue(), endLocPoiName,
                    MapNavigationModel.BusinessType.NORMAL_TYPE, latlngType, navigateMode);
            mapNavigationModel.setNavigateFromUserLocation(navigateFromUserLocation);

            MapNavigationUtil.getInstance(activity).popMapNavigationDialogV2(mapNavigationModel,
                    new MapNavigationUtil.OnMapSelectedCallback() {
                        @Override
                        public void selectedMapCallback(String selectedMap) {
                            // A reply is sent only when a map is picked. Unlike invokeCallback,
                            // the success map is built with containerID.
                            if (null != selectedMap) {
                                WritableNativeMap data = new WritableNativeMap();
                                data.putString("selectMap", selectedMap);
                                CRNPluginManager.gotoCallback(callback,
                                        CRNPluginManager.buildSuccessMap(containerID), data);

                            }
                        }
                    });

        } catch (Exception ex) {
            // Any exception during parsing or building the dialog is only printed, and the caller
            // gets no reply.
            ex.printStackTrace();
        }
    }

}
