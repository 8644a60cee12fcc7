/*
 * Lets web pages in an H5 web view request device location and cached location data through
 * JavascriptInterface methods. Each method parses its command string with H5URLCommand, posts the
 * work to mHandler and answers through callBackToH5 under the command's callback tag. locate leads
 * to startLocate, which starts a CTLocationManager request. The listener passed with that request
 * sends coordinate, address and city results through locateCallBackV2 and failures as error
 * callbacks. Active requests are kept in locationHistoryMap by sequenceId, so stopLocate and clear
 * can cancel them. init registers the plugin as the web view's locate event listener.
 */
package ctrip.android.view.h5.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.core.content.PermissionChecker;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseLocatePlugin extends H5Plugin implements H5LocateEventListener {

    public String TAG = "Locate_a";
    /**
     * Maps a page-supplied sequenceId to the client object that startLocating returned. Entries
     * are added and removed under synchronized(this). An entry is removed when its city result or
     * a failure arrives, and all entries are removed in clear.
     */
    public HashMap<String, Object> locationHistoryMap = new HashMap<>();

    public H5BaseLocatePlugin() {
    }

    public H5BaseLocatePlugin(H5Fragment fragment) {
        super(fragment);
    }

    public H5BaseLocatePlugin(H5WebView webView) {
        super(webView);
    }

    /**
     * The name string of each constant is sent to the page as the "type" field of a location
     * callback.
     */
    public enum CTLocateCallbackType {
        LocateCallbackType_Geo("geo"),
        LocateCallbackType_Address("address"),
        LocateCallbackType_CtripCity("CtripCity"),
        LocateCallbackType_Address_CtripCity("Address_CtripCity"),
        LocateCallbackType_Error("unknown");

        CTLocateCallbackType(String name) {
            this.name = name;
        }
        public String name;
    }

    /**
     * Builds the {type, value, sequenceId} callback for one listener event and filters events by
     * callback tag. A tag containing "locate_v72" receives only geo and combined address-plus-city
     * events. Any other tag receives geo, address and city separately but never the combined
     * event. For example, an Address event for tag "locate_v72_x" returns here without any
     * callback.
     */
    private void locateCallBackV2(final String callbackTagName, final String sequenceId, final CTCoordinate2D geo, final CTGeoAddress address, final CTCtripCity ctripCity,
                                  final CTLocateCallbackType locateCallbackType) {
        JSONObject jsonValue = null;
        if (callbackTagName != null && callbackTagName.contains("locate_v72")) {
            if (locateCallbackType == CTLocateCallbackType.LocateCallbackType_Address || locateCallbackType == CTLocateCallbackType.LocateCallbackType_CtripCity) {
                return;
            }
        } else {
            if (locateCallbackType == CTLocateCallbackType.LocateCallbackType_Address_CtripCity) {
                return;
            }
        }
        // If the object for the chosen type is null, jsonValue stays null. org.json's put then
        // leaves out the "value" key rather than writing it.
        switch (locateCallbackType) {
            case LocateCallbackType_Geo:
                if (geo != null) {
                    jsonValue = geo.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_Address:
                if (address != null) {
                    jsonValue = address.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_CtripCity:
                if (ctripCity != null) {
                    jsonValue = ctripCity.toJSONObjectForHybrid();
                }
                break;
            // The container object is always created; "address" and "ctripCity" appear only for
            // non-null parts, so if both are null the page gets an empty value object.
            case LocateCallbackType_Address_CtripCity:
                try {
                    jsonValue = new JSONObject();
                    if (address != null) {
                        jsonValue.put("address", address.toJSONObjectForHybrid());
                    }
                    if (ctripCity != null) {
                        jsonValue.put("ctripCity", ctripCity.toJSONObjectForHybrid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // error stays null unless building the JSON throws; in that case the page receives the
        // exception message as the error.
        String error = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", locateCallbackType.name);
            jsonObject.put("value", jsonValue);
            jsonObject.put("sequenceId", sequenceId);
        } catch (JSONException e) {
            error = e.getLocalizedMessage();
            e.printStackTrace();
        }

        callBackToH5(callbackTagName, error, jsonObject);
    }

    /**
     * A request without a sequenceId, or a null client, is not tracked, so stopLocate can never
     * cancel it and clear will not see it.
     */
    private void addNewLocationClient(final String sequenceId, final Object locationClient) {
        synchronized (this) {
            if (!StringUtil.emptyOrNull(sequenceId) && locationClient != null) {
                locationHistoryMap.put(sequenceId, locationClient);
            }
        }
    }

    /**
     * Uses the same lock as addNewLocationClient; removing an absent or null key does nothing.
     */
    private void removeLocationClientBySequenceId(final String sequenceId) {
        synchronized (this) {
            locationHistoryMap.remove(sequenceId);
        }
    }

    /**
     * Makes this plugin the web view's H5LocateEventListener.
     */
    @Override
    public void init(H5WebView webView) {
        webView.setLocateEventListener(this);
    }

    /**
     * Cancels every still-tracked request through CTLocationManager before emptying the map.
     */
    @Override
    public void clear() {
        super.clear();
        for (Object lp : locationHistoryMap.values()) {
            CTLocationManager.getInstance(mContext).cancelLocating(lp);
        }
        locationHistoryMap.clear();
    }

    /**
     * The city uses toJSONObject, not the hybrid form, with cached latitude and longitude added
     * only when a coordinate is cached. With no cached city the page is called back with null.
     */
    @JavascriptInterface
    public void getCachedCtripCity(String urlString) {
        writeLog(urlString);
        final H5URLCommand urlCommand = new H5URLCommand(urlString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CTCtripCity cachedCtripCity = CTLocationUtil.getCachedCtripCity();
                JSONObject cachedCtripCityInfo = null;
                if (cachedCtripCity != null) {
                    cachedCtripCityInfo = cachedCtripCity.toJSONObject();
                    try {
                        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
                        if (coordinate != null) {
                            cachedCtripCityInfo.putOpt("CachedLatitude", coordinate.latitude);
                            cachedCtripCityInfo.putOpt("CachedLongitude", coordinate.longitude);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), cachedCtripCityInfo);
            }
        });
    }

    @JavascriptInterface
    public void getCachedLocationData(String command) {
        writeLog(command);
        final H5URLCommand urlCommand = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(urlCommand.getCallbackTagName(), getCachedLocationData());
            }
        });
    }

    /**
     * Static and read-only on the caches: it never starts locating. Each key appears only when
     * that item is cached, so with nothing cached the result is an empty object.
     */
    public static JSONObject getCachedLocationData() {
        CTCtripCity cached = CTLocationUtil.getCachedCtripCity();
        CTCoordinate2D coord = CTLocationUtil.getCachedCoordinate();
        CTGeoAddress address = CTLocationUtil.getCachedGeoAddress();
        JSONObject cachedData = new JSONObject();
        try {
            if (cached != null) {
                cachedData.put("cachedCtripCity", cached.toJSONObjectForHybrid());
            }
            if (coord != null) {
                cachedData.put("cachedGeo", coord.toJSONObjectForHybrid());
            }
            if (address != null) {
                cachedData.put("cachedAddress", address.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedData;
    }

    /**
     * The parsed command is stored in the inherited urlCommand field before use. When h5Activity
     * is null, no location request starts and no callback is sent.
     */
    @JavascriptInterface
    public void locate(String urlString) {
        writeLog(urlString);
        urlCommand = new H5URLCommand(urlString);
        JSONObject dict = urlCommand.getArgumentsDict();
        boolean checkPer = dict.optBoolean("checkPermission", false);
        if (h5Activity != null) {
            // if need check permission
            if (checkPer && PermissionChecker.checkSelfPermission(h5Activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocate(urlCommand);
            } else {
                startLocate(urlCommand);
            }
        }
    }

    /**
     * Latitude and longitude default to 0 when absent. The mock coordinate is set only if
     * CTLocationUtil.isValidLocation accepts it, but the page always gets a null-data callback
     * either way.
     */
    @JavascriptInterface
    public void setSimulatedLocation(String command) {
        writeLog(command);
        final H5URLCommand urlCommand = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject dict = urlCommand.getArgumentsDict();
                dict.optString("coordinateType", "");
                Double latitude = dict.optDouble("latitude", 0);
                Double longitude = dict.optDouble("longitude", 0);
                // The constructor takes longitude first and latitude second, the reverse of how
                // they were read.
                CTCoordinate2D coordinate = new CTCoordinate2D(longitude, latitude);
                if (CTLocationUtil.isValidLocation(coordinate)) {
                    CTLocationUtil.setMockCoordinate(coordinate);
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    @Override
    public void startLocate(final H5URLCommand urlCommand) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dict = urlCommand.getArgumentsDict();
                    int timeout = dict.optInt("timeout", 0);
                    boolean isForceLocate = dict.optBoolean("isForceLocate");
                    // Null when absent, which means the request is never tracked and cannot be
                    // stopped.
                    final String sequenceId = dict.optString("sequenceId", null);
                    String alert = dict.optString("customerAlertMessage", "");
                    String bizType = dict.optString("bizType", "");
                    String locType = dict.optString("locationType", "0");
                    // The page sends seconds. For example, timeout 10 becomes 10000 ms. A missing
                    // value (0), 1, or 60 and above fall back to 15000 ms, so only values from 2
                    // to 59 are honored.
                    int timeoutMillis = 1000 * timeout;
                    if (timeout <= 1 || timeout >= 60) {
                        timeoutMillis = 15 * 1000;
                    }
                    boolean needCtripCity = false;
                    if (dict.optBoolean("isNeedCtripCity", false)) {
                        needCtripCity = true;
                    }
                    final String callbackTagName = urlCommand.getCallbackTagName();
                    // locationType defaults to "0" and is parsed together with the force flag.
                    CTLocationType type = CTLocationManager.getInstance().parseLocationType(locType, isForceLocate);
                    // The returned client object is the handle later passed to cancelLocating.
                    Object locationClient = CTLocationManager.getInstance(h5Activity)
                            .startLocating(bizType, timeoutMillis, isForceLocate, new CTLocationListener() {
                                @Override
                                public void onCoordinateSuccess(CTCoordinate2D coord) {
                                    locateCallBackV2(callbackTagName, sequenceId, coord, null, null, CTLocateCallbackType.LocateCallbackType_Geo);
                                }

                                @Override
                                public void onGeoAddressSuccess(CTGeoAddress address) {
                                    // The address's own coordinate is passed as geo, along with
                                    // the address.
                                    locateCallBackV2(callbackTagName, sequenceId, address.coordinate, address, null, CTLocateCallbackType.LocateCallbackType_Address);
                                }

                                @Override
                                public void onLocationCtripCity(CTCtripCity city) {
                                    LogUtil.d("Location", city.toJSONObject().toString());
                                    // Sends the cached coordinate and address together with the
                                    // city. This event ends tracking for the sequenceId, even for
                                    // "locate_v72" tags, where locateCallBackV2 drops the city
                                    // event.
                                    locateCallBackV2(callbackTagName, sequenceId, CTLocationUtil.getCachedCoordinate(), CTLocationUtil.getCachedGeoAddress(), city, CTLocateCallbackType.LocateCallbackType_CtripCity);
                                    removeLocationClientBySequenceId(sequenceId);
                                }

                                @Override
                                public void onLocationFail(CTLocation.CTLocationFailType failType) {
                                    // Each fail type maps to a message carrying a numeric code in
                                    // parentheses; any type not listed gets the generic message.
                                    String errStr = "";
                                    switch (failType) {
                                        case CTLocationFailTypeNotEnabled:
                                            errStr = "(-201)定位未开启";
                                            break;
                                        case CTLocationFailTypeTimeout:
                                            errStr = "(-203)定位超时";
                                            break;
                                        case CTLocationFailTypeCoordinate:
                                            errStr = "(-202)获取经纬度失败";
                                            break;
                                        case CTLocationFailTypeGeoAddress:
                                            errStr = "(-204)逆地址解析失败";
                                            break;
                                        case CTLocationFailTypeCtripCity:
                                            errStr = "(-205)获取Ctrip城市信息失败";
                                            break;
                                        case CTLocationFailTypeManualTypeNotAllow:
                                            errStr = "(-207)Manual类型biztype不对";
                                            break;
                                        case CTLocationFailTypePrivacyRestrictedMode:
                                            errStr = "(-208)隐私限制模式";
                                            break;
                                        case CTLocationFailTypeAuthorizationNotStart:
                                            errStr = "(-209)无权限";
                                            break;
                                        default:
                                            errStr = "定位失败";
                                            break;
                                    }
                                    // Only sequenceId is sent back with the error message, so the
                                    // page can match the failure to its request.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("sequenceId", sequenceId);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    callBackToH5(callbackTagName, errStr, jsonObject);
                                    removeLocationClientBySequenceId(sequenceId);
                                }

                                @Override
                                public void onLocationGeoAddressAndCtripCity(CTGeoAddress address, CTCtripCity city) {
                                    // Unlike the city and failure events, the combined event
                                    // leaves the client tracked.
                                    locateCallBackV2(callbackTagName, sequenceId, address.coordinate, address, city, CTLocateCallbackType.LocateCallbackType_Address_CtripCity);
                                }
                            }, needCtripCity, false, null, alert, type);
                    addNewLocationClient(sequenceId, locationClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Missing sequenceId is read as an empty string. Cancellation happens only if that key is
     * tracked, but the page always gets a null-data callback.
     */
    @JavascriptInterface
    public void stopLocate(String urlString) {
        writeLog(urlString);
        final H5URLCommand urlCommand = new H5URLCommand(urlString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject dict = urlCommand.getArgumentsDict();
                String sequenceId = dict.optString("sequenceId", "");
                Object locationClient = locationHistoryMap.get(sequenceId);
                if (locationClient != null) {
                    CTLocationManager.getInstance(mContext).cancelLocating(locationClient);
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }
}
