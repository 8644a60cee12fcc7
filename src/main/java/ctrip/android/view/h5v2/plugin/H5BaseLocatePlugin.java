/*
 * Connects a WebView page's location requests to CTLocationManager. Each JavaScript entry point
 * parses its raw URL into an H5URLCommand and posts the work to mHandler. startLocate begins a
 * locating session whose listener turns every result into JSON through locateCallBackV2 and sends
 * it back under the command's callback tag. The client handle returned by startLocating is kept in
 * locationHistoryMap by sequenceId, so stopLocate and clear can cancel it later. The cached-data
 * methods read CTLocationUtil's caches without starting a new locate, and init registers this
 * object as the web view's locate event listener.
 */
package ctrip.android.view.h5v2.plugin;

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
import ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseLocatePlugin extends H5Plugin implements H5LocateEventListener {
    public String TAG = "Locate_a";
    /**
     * Maps the page-supplied sequenceId to the client object returned by startLocating. An entry
     * is added once locating starts and is removed when a CtripCity result or a failure arrives.
     * clear cancels any entries still present.
     */
    public HashMap<String, Object> locationHistoryMap = new HashMap<>();

    /**
     * Builds the {type, value, sequenceId} payload for one listener result and sends it to the
     * page. The callback tag decides which result kinds go through: a tag containing "locate_v72"
     * gets the combined address-and-city result but never the separate address or city results.
     * Any other tag gets the separate results and never the combined one. Geo results reach both
     * kinds of tag.
     */
    private void locateCallBackV2(String callbackTagName,
                                  String sequenceId,
                                  CTCoordinate2D geo,
                                  CTGeoAddress address,
                                  CTCtripCity ctripCity,
                                  CTLocateCallbackType callbackType) {
        if (callbackTagName != null && callbackTagName.contains("locate_v72")) {
            if (callbackType == CTLocateCallbackType.LocateCallbackType_Address ||
                    callbackType == CTLocateCallbackType.LocateCallbackType_CtripCity) {
                return;
            }
        } else {
            if (callbackType == CTLocateCallbackType.LocateCallbackType_Address_CtripCity) {
                return;
            }
        }

        // info stays null when the object for the chosen type is null. Android's JSONObject.put
        // then drops the "value" key, so the page gets only type and sequenceId.
        JSONObject info = null;
        switch (callbackType) {
            case LocateCallbackType_Geo:
                if (geo != null) {
                    info = geo.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_Address:
                if (address != null) {
                    info = address.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_CtripCity:
                if (ctripCity != null) {
                    info = ctripCity.toJSONObjectForHybrid();
                }
                break;
            // The combined object holds "address" and "ctripCity" only for the parts that are
            // non-null, so it can be an empty object.
            case LocateCallbackType_Address_CtripCity:
                info = null;
                try {
                    info = new JSONObject();
                    if (address != null) {
                        info.put("address", address.toJSONObjectForHybrid());
                    }
                    if (ctripCity != null) {
                        info.put("ctripCity", ctripCity.toJSONObjectForHybrid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

        JSONObject json = new JSONObject();
        String errorMsg = null;
        try {
            json.put("type", callbackType.name);
            json.put("value", info);
            json.put("sequenceId", sequenceId);
        } catch (JSONException e) {
            // If the payload cannot be built, its message becomes the error passed to
            // callBackToH5, together with whatever fields were already set.
            errorMsg = e.getLocalizedMessage();
            e.printStackTrace();
        }
        callBackToH5(callbackTagName, errorMsg, json);
    }

    /**
     * Blank sequenceIds and null clients are ignored, so a locate started without a sequenceId
     * cannot later be found or stopped by id. It locks the same monitor as
     * removeLocationClientBySequenceId.
     */
    private void addNewLocationClient(String sequenceId, Object locationClient) {
        synchronized (this) {
            if (!StringUtil.emptyOrNull(sequenceId) && locationClient != null) {
                locationHistoryMap.put(sequenceId, locationClient);
            }
        }
    }

    private void removeLocationClientBySequenceId(String sequenceId) {
        synchronized (this) {
            locationHistoryMap.remove(sequenceId);
        }
    }


    /**
     * Stores the parsed command in urlCommand and then starts locating. When h5Activity is null
     * nothing is started and the page gets no callback.
     */
    @JavascriptInterface
    public void locate(final String rawUrl) {
        writeLog(rawUrl);
        H5URLCommand cmd = new H5URLCommand(rawUrl);
        urlCommand = cmd;
        JSONObject args = cmd.getArgumentsDict();
        boolean checkPermission = args.optBoolean("checkPermission", false);
        if (h5Activity != null) {
            if (checkPermission && PermissionChecker.checkSelfPermission(h5Activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocate(cmd);
            } else {
                startLocate(cmd);
            }
        }
    }

    /**
     * Reads latitude and longitude, each defaulting to 0.0, and builds the coordinate with
     * longitude as the first constructor argument. The coordinate is installed as the mock
     * location only if CTLocationUtil accepts it as valid. The page gets an empty callback in
     * either case.
     */
    @JavascriptInterface
    public void setSimulatedLocation(final String rawUrl) {
        writeLog(rawUrl);
        final H5URLCommand cmd = new H5URLCommand(rawUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject args = cmd.getArgumentsDict();
                args.optString("coordinateType", "");
                Double lat = args.optDouble("latitude", 0.0);
                Double lon = args.optDouble("longitude", 0.0);
                CTCoordinate2D coord = new CTCoordinate2D(lon, lat);
                if (CTLocationUtil.isValidLocation(coord)) {
                    CTLocationUtil.setMockCoordinate(coord);
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    @Override
    public void startLocate(final H5URLCommand cmd) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject args = cmd.getArgumentsDict();
                    int timeoutMs = args.optInt("timeout", 0);
                    boolean isForceLocate = args.optBoolean("isForceLocate");
                    final String sequeceId = args.optString("sequenceId", null);
                    String bizCustomerAlert = args.optString("customerAlertMessage", "");
                    String bizType = args.optString("bizType", "");
                    String locationType = args.optString("locationType", "0");
                    // The timeout argument is in seconds and is kept only when it is strictly
                    // between 1 and 60. For example, 10 becomes 10000 ms, while 0, 1, 60 or a
                    // missing value all fall back to 15000 ms.
                    if (1 < timeoutMs && timeoutMs < 60) {
                        timeoutMs *= 1000;
                    } else {
                        timeoutMs = 15000;
                    }
                    boolean isNeedCtripCity = args.optBoolean("isNeedCtripCity", false);
                    final String tagName = cmd.getCallbackTagName();
                    // locationType defaults to "0" and is parsed together with isForceLocate. The
                    // resulting CTLocationType is passed as the last argument to startLocating.
                    CTLocationType type = CTLocationManager.getInstance().parseLocationType(locationType, isForceLocate);
                    Object tmplocalClient = CTLocationManager.getInstance(h5Activity).startLocating(bizType, timeoutMs, isForceLocate, new CTLocationListener() {

                        @Override
                        public void onCoordinateSuccess(CTCoordinate2D Coordinate) {
                            locateCallBackV2(tagName, sequeceId, Coordinate, null, null, CTLocateCallbackType.LocateCallbackType_Geo);
                        }

                        @Override
                        public void onGeoAddressSuccess(CTGeoAddress Address) {
                            // The address result also passes its own coordinate as geo, but only
                            // the address is serialized for this callback type.
                            locateCallBackV2(tagName, sequeceId, Address.coordinate, Address, null, CTLocateCallbackType.LocateCallbackType_Address);
                        }

                        @Override
                        public void onLocationCtripCity(CTCtripCity city) {
                            LogUtil.d("Location", city.toJSONObject().toString());
                            // The city result fills the coordinate and address from the location
                            // caches. It is treated as the final result for the request, so the
                            // client is removed from the map afterwards.
                            locateCallBackV2(tagName, sequeceId, CTLocationUtil.getCachedCoordinate(), CTLocationUtil.getCachedGeoAddress(), city, CTLocateCallbackType.LocateCallbackType_CtripCity);
                            removeLocationClientBySequenceId(sequeceId);
                        }

                        @Override
                        public void onLocationGeoAddressAndCtripCity(CTGeoAddress Address, CTCtripCity city) {
                            locateCallBackV2(tagName, sequeceId, Address.coordinate, Address, city, CTLocateCallbackType.LocateCallbackType_Address_CtripCity);
                        }

                        @Override
                        public void onLocationFail(CTLocation.CTLocationFailType failType) {
                            String errorMsg = null;
                            switch (failType) {
                                case CTLocationFailTypeCoordinate:
                                    errorMsg = "(-202)获取经纬度失败";
                                    break;
                                case CTLocationFailTypeCtripCity:
                                    errorMsg = "(-205)获取Ctrip城市信息失败";
                                    break;
                                case CTLocationFailTypeGeoAddress:
                                    errorMsg = "(-204)逆地址解析失败";
                                    break;
                                case CTLocationFailTypeNotEnabled:
                                    errorMsg = "(-201)定位未开启";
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
                                case CTLocationFailTypeAuthorizationNotStart:
                                    errorMsg = "(-209)无权限";
                                    break;
                                default:
                                    errorMsg = "定位失败";
                                    break;
                            }
                            JSONObject json = new JSONObject();
                            try {
                                json.put("sequenceId", sequeceId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callBackToH5(tagName, errorMsg, json);
                            removeLocationClientBySequenceId(sequeceId);
                        }
                    }, isNeedCtripCity, false, null, bizCustomerAlert, type);
                    // The handle is stored under sequenceId so that stopLocate or clear can cancel
                    // this session.
                    addNewLocationClient(sequeceId, tmplocalClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void stopLocate(String rawUrl) {
        writeLog(rawUrl);
        final H5URLCommand cmd = new H5URLCommand(rawUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject args = cmd.getArgumentsDict();
                // A missing sequenceId becomes "". No entry is ever stored under "", so nothing is
                // cancelled, but the page still gets an empty callback.
                String sequreceId = args.optString("sequenceId", "");
                Object locationClient = locationHistoryMap.get(sequreceId);
                if (locationClient != null) {
                    CTLocationManager.getInstance(mContext).cancelLocating(locationClient);
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 获取缓存的Ctrip城市数据
     */
    @JavascriptInterface
    public void getCachedCtripCity(String rawUrl) {
        writeLog(rawUrl);
        final H5URLCommand cmd = new H5URLCommand(rawUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the city's plain toJSONObject form rather than the hybrid form, adding
                // CachedLatitude and CachedLongitude when a cached coordinate exists.
                CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
                JSONObject jObj = null;
                if (ctripCity != null) {
                    jObj = ctripCity.toJSONObject();
                    try {
                        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
                        if (coordinate != null) {
                            jObj.putOpt("CachedLatitude", coordinate.latitude);
                            jObj.putOpt("CachedLongitude", coordinate.longitude);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // jObj is null whenever no city is cached, even if a coordinate is cached.
                callBackToH5(cmd.getCallbackTagName(), jObj);
            }
        });
    }

    /**
     * 获取缓存定位数据
     */
    @JavascriptInterface
    public void getCachedLocationData(String rawUrl) {
        writeLog(rawUrl);
        final H5URLCommand cmd = new H5URLCommand(rawUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the static method below, so the page sees the same shape that other callers
                // of it see.
                JSONObject jObj = getCachedLocationData();
                callBackToH5(cmd.getCallbackTagName(), jObj);
            }
        });
    }

    @Override
    public void init(H5WebView webView) {
        // Routes the web view's locate events to this plugin's startLocate override.
        webView.setLocateEventListener(this);
    }

    @Override
    public void clear() {
        // Runs the parent cleanup first, then cancels every session still pending and empties the
        // map so no handle outlives the plugin.
        super.clear();
        Iterator<Object> iterator = locationHistoryMap.values().iterator();
        while (iterator.hasNext()) {
            Object client = iterator.next();
            CTLocationManager.getInstance(mContext).cancelLocating(client);
        }
        locationHistoryMap.clear();
    }

    /**
     * Collects the cached city, coordinate and address in their hybrid JSON forms. Each key is
     * present only when that cache holds a value, so the result may be an empty object but is
     * never null.
     */
    public static JSONObject getCachedLocationData() {
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
        CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
        CTGeoAddress geoAddress = CTLocationUtil.getCachedGeoAddress();
        JSONObject jObj = new JSONObject();
        try {
            if (ctripCity != null) {
                jObj.put("cachedCtripCity", ctripCity.toJSONObjectForHybrid());
            }
            if (coordinate != null) {
                jObj.put("cachedGeo", coordinate.toJSONObjectForHybrid());
            }
            if (geoAddress != null) {
                jObj.put("cachedAddress", geoAddress.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Each constant's name string is what locateCallBackV2 writes into the payload's "type" field.
     */
    public enum CTLocateCallbackType {
        LocateCallbackType_Geo("geo"),
        LocateCallbackType_Address("address"),
        LocateCallbackType_CtripCity("CtripCity"),
        LocateCallbackType_Address_CtripCity("Address_CtripCity"),
        LocateCallbackType_Error("unknown");
        /**
         * Read directly by locateCallBackV2 for the "type" field.
         */
        public String name;

        CTLocateCallbackType(String name) {
            this.name = name;
        }

    }

}
