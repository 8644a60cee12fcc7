/*
 * Keeps one lazily created instance that holds a coordinate, a geo address and a city, each with
 * its own time limit, plus request settings such as environment, app id, language and header JSON;
 * static methods read and write them. Regions are classified as mainland, Hong Kong, Macau, Taiwan
 * or overseas using rectangle tables and polygons loaded from assets, and GCJ02 input is converted
 * to WGS84 before any test. getCtripCityFromCoordinate posts a coordinate to an HTTP service and
 * passes the parsed address and city to a LocationRequestCallback. The blocking wrappers run that
 * lookup, or a Baidu nearby-POI search, on a worker thread that has its own Looper, and wait on a
 * monitor until it finishes. setCtripCityParams should run first, because it supplies the context
 * and polygon data that storage, provider checks and region tests rely on.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiAddrInfo;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoPoint;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class CTLocationUtil {
    private static final String GOOGLE_MAP_API_DEMOSTIC = "http://ditu.google.cn/maps/api/geocode/json?latlng=";
    private static final String GOOGLE_MAP_API_OVERSEA = "http://maps.google.com/maps/api/geocode/json?latlng=";
    /**
     * Upper bound, 30 minutes, that a configured city-cache lifetime may take. checkEffectiveTime
     * rejects larger values.
     */
    private static final long MAX_CTRIPCITY_CACHE_EFFECTIVE_TIME_MS = 1800000;
    /**
     * Upper bound, 10 minutes, that a configured coordinate/address cache lifetime may take.
     */
    private static final long MAX_LOCATION_CACHE_EFFECTIVE_TIME_MS = 600000;
    private static final String SDK_VERSION = "1.0.1";
    private static final String tag = "CTLocationUtil";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile CTLocationUtil instance;

    // 缓存的城市信息
    private CTCtripCity mCachedCtripCity;
    // 缓存时间，超过缓存时间则缓存数据失效
    private long mCtripCityCacheTime;

    // 缓存的经纬度
    private CTCoordinate2D mCachedCoordinate;
    // 缓存时间
    private long mCoordinateCacheTime;

    // 缓存的地址信息
    private CTGeoAddress mCachedGeoAddr;
    /**
     * Set to the current time together with mCachedGeoAddr in setCachedGeoAddress, and checked
     * against LOCATION_CACHE_EFFECTIVE_TIME_MS by getSDKCachedGeoAddress.
     */
    private long mGeoAddrCacheTime;

    private OkHttpClient okHTTPClient;
    // 当前系统是否模拟定位 ture:则使用模拟数据
    private boolean mIsSysMockEnable = false;
    /**
     * Set by setMockCoordinate after it tags the coordinate type. It is returned as stored,
     * without any expiry.
     */
    private CTCoordinate2D mMockCoordinate;

    /**
     * The four keys below live in the SP_LAST_LOCATION storage group. Each serialized value is
     * paired with the millisecond time it was written, so the getLast* readers can report its age.
     */
    private static final String KEY_LAST_CITY = "key_last_city";
    private static final String KEY_LAST_CITY_UPDATE_TIME = "key_last_city_update_time";
    private static final String KEY_LAST_COORDINATE = "key_last_coordinate";
    private static final String KEY_LAST_COORDINATE_UPDATE_TIME = "key_last_coordinate_update_time";
    private static final String SP_LAST_LOCATION = "sp_last_location";


    /**
     * Both steps run only once, when getInstance first creates the singleton. Cache lifetimes
     * configured after that point are never read again.
     */
    private CTLocationUtil() {
        buildOKHTTPClient();
        setupEffectiveTime();
    }

    /**
     * Reports the elapsed time in seconds. For example, a start of 1000 ms and an end of 3500 ms
     * give 2.5. A result of exactly 0 is sent as 1 instead.
     */
    static void logIntervalMetrics(String logTag, double startTime, Map<String, Object> mapData) {
        double endTime = (double) System.currentTimeMillis();
        double interval = (endTime - startTime) / 1000.0;
        LocationLogUtil.d("CTLocationUtil logIntervalMetrics interval:" + interval);
        if (interval == 0) {
            interval = 1;
        }
        LocationLogUtil.logMonitor(logTag, interval, mapData);
    }

    private void buildOKHTTPClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads and writes time out after 5 seconds and connecting after 10 seconds. The client is
        // only built here and in getOkHTTPClient.
        OkHttpClient b = builder.readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).build();
        okHTTPClient = b;
    }

    /**
     * Returns false while no more than timeout ms have passed since startTime. A cache time of 0,
     * meaning never set, counts as overdue for any realistic timeout, so the getSDKCached* readers
     * return null before the first set.
     */
    public static boolean checkOverdue(long startTime, long timeout) {
        long curTime = System.currentTimeMillis();
        if (curTime - startTime <= timeout) {
            return false;
        }
        LocationLogUtil.d("CTLocationManager checkOverdue curTime:" + curTime + " startTime:" + startTime + " timeout:" + timeout);
        return true;
    }

    /**
     * Returns null for any coordinate not tagged GCJ02. Callers then use the raw latitude and
     * longitude as they are.
     */
    private static ConvertResult convertGCJ02ToWGS84(CTCoordinate2D coordinate) {
        if (coordinate.coordinateType == CTCoordinateType.GCJ02) {
            return GeoConvert.convertByGeoPoint(coordinate.latitude, coordinate.longitude, GeoType.GCJ02, GeoType.WGS84);
        }
        return null;
    }

    /**
     * Accepts a configured value only if 0 < interval <= maxValue; otherwise the old value is
     * kept. For example, 900000 against the 600000 location maximum keeps the default, while the
     * same value against the 1800000 city maximum is accepted.
     */
    private long checkEffectiveTime(long interval, long maxValue, long oldValue) {
        if (interval > 0 && interval <= maxValue) {
            return interval;
        }
        return oldValue;
    }

    public static String getAPP_ID() {
        return getInstance().APP_ID;
    }

    /**
     * Blocks the calling thread until CTAddressHelper's worker gets the HTTP callback. It returns
     * null when the service fails or sends no POI info.
     */
    public static CTGeoAddress getAddrByCoordinate(double lat, double lng) {
        LocationLogUtil.d("CTLocationUtil getAddrByCoordinate latitude:" + lat + " longitude:" + lng);
        CTGeoAddress geoAddr = getInstance().getGeoAddress(new CTCoordinate2D(lng, lat, 10.0d));
        return geoAddr;
    }

    /**
     * A null listener returns before any request. The lookup uses no retry and sequence id -1, and
     * reports onError whenever the callback carries no address, including service failures.
     */
    public static void getAddressByCoordinateAsync(double lat, double lng, final OnGeoAddressGetListener listener) {
        if (listener == null)
            return;
        getCtripCityFromCoordinate("", -1L, new CTCoordinate2D(lng, lat, 10.0d), false, false, new LocationRequestCallback() {
            @Override
            public void onFinish(CTCoordinate2D coordinate2D, CTGeoAddress address, CTCtripCity ctripCity) {
                if (address == null) {
                    listener.onError();
                } else {
                    listener.onResult(address);
                }
            }
        });
    }

    public static void getAndSetPlaceIdMaxCount(final Context context) {
        // A null context, or either of the two listed package names, reads the stored count from
        // the default preference group, keeping the current value as the fallback. Any other
        // package gets 0.
        if (context == null || context.getPackageName().equalsIgnoreCase("ctrip.android.view") || context.getPackageName().equalsIgnoreCase("ctrip.android.location.demo")) {
            String preName = getDefaultSharedPreferencesName(context);
            mDefaultPlaceIdCount = CTKVStorage.getInstance().getInt(preName, "PlaceIdMaxCount", mDefaultPlaceIdCount);
            return;
        }
        mDefaultPlaceIdCount = 0;
    }

    /**
     * getSDKCachedCoordinate already returns null once the entry is older than
     * LOCATION_CACHE_EFFECTIVE_TIME_MS, so the result is either a copy of a fresh entry or null.
     */
    public static CTCoordinate2D getCachedCoordinate() {
        CTCoordinate2D coordinate2D = getSDKCachedCoordinate();
        if (coordinate2D == null) {
            return null;
        }
        return coordinate2D.clone();
    }

    /**
     * Reads mCachedCoordinate directly, so unlike getCachedCoordinate the cache lifetime is not
     * checked. The same holds for the country and HMT getters below.
     */
    public static CTCoordinateType getCachedCoordinateType() {
        CTCoordinate2D coordinate2D = getInstance().mCachedCoordinate;
        if (coordinate2D != null) {
            return coordinate2D.coordinateType;
        }
        return CTCoordinateType.UNKNOWN;
    }

    public static CTCountryType getCachedCountryType() {
        CTCoordinate2D coordinate2D = getInstance().mCachedCoordinate;
        if (coordinate2D != null) {
            return coordinate2D.countryType;
        }
        return CTCountryType.UNKNOWN;
    }

    /**
     * The lifetime used here is CTRIPCITY_CACHE_EFFECTIVE_TIME_MS, not the coordinate one.
     */
    public static CTCtripCity getCachedCtripCity() {
        CTCtripCity ctripCity = getSDKCachedCtripCity();
        LocationLogUtil.d("CTLocationUtil getCachedCtripCity ctripCity:" + ctripCity);
        if (ctripCity == null) {
            return null;
        }
        return ctripCity.clone();
    }

    /**
     * Returns "" rather than null when no unexpired address is cached.
     */
    public static String getCachedFormattedAddress() {
        CTGeoAddress geoAddr = getCachedGeoAddress();
        if (geoAddr != null) {
            return geoAddr.formattedAddress;
        }
        return "";
    }

    public static CTGeoAddress getCachedGeoAddress() {
        return getSDKCachedGeoAddress();
    }

    public static CTHMTType getCachedHMTType() {
        CTCoordinate2D coordinate2D = getInstance().mCachedCoordinate;
        if (coordinate2D != null) {
            return coordinate2D.HMTType;
        }
        return CTHMTType.NONE;
    }

    /**
     * Returns -180.0 when no unexpired coordinate is cached; getCachedLongitude does the same.
     */
    public static double getCachedLatitude() {
        CTCoordinate2D mLocation = getCachedCoordinate();
        if (mLocation != null) {
            return mLocation.latitude;
        } else {
            return -180.0;
        }
    }

    public static double getCachedLongitude() {
        CTCoordinate2D mLocation = getCachedCoordinate();
        if (mLocation != null) {
            return mLocation.longitude;
        } else {
            return -180.0;
        }
    }

    // 将百度的bdlocation，转为自己的CTCoordinate2D
    public static CTCoordinate2D getCoordinateFromLocation(BDLocation bdLoc) {
        if (bdLoc == null) {
            return null;
        }
        CTCoordinate2D ctCoord = new CTCoordinate2D(bdLoc.getLongitude(), bdLoc.getLatitude(),
                bdLoc.getRadius());
        ctCoord.provider = "baidu_net:" + bdLoc.getLocType();
        // Baidu's locationWhere maps 1 to domestic and 0 to overseas, and any other value to
        // UNKNOWN.
        if (bdLoc.getLocationWhere() == 1) {
            ctCoord.countryType = CTCountryType.Domestic;
        } else if (bdLoc.getLocationWhere() == 0) {
            ctCoord.countryType = CTCountryType.OVERSEA;
        } else {
            ctCoord.countryType = CTCountryType.UNKNOWN;
        }
        // Out-of-range coordinates keep whatever coordinateType the constructor gave them.
        // In-range points in mainland, Hong Kong, Macau or Taiwan are tagged GCJ02 and all others
        // WGS84, but the latitude and longitude are not converted.
        if (isValidLocation(ctCoord)) {
            if (isDemosticLocation(ctCoord) || isHongkongLocation(ctCoord) || isMacauLocation(ctCoord)
                    || isTaiwanLocation(ctCoord)) {
                ctCoord.coordinateType = CTCoordinateType.GCJ02;
            } else {
                ctCoord.coordinateType = CTCoordinateType.WGS84;
            }
        }
        return ctCoord;
    }

    /**
     * Taiwan is tested before the domestic test, so a Taiwan point yields "TW" even if it also
     * passes the domestic test. Anything matching neither yields "EARTH".
     */
    public static String getCoordinateType(double latitude, double longitude) {
        CTCoordinate2D coord = new CTCoordinate2D(longitude, latitude);
        String zoneType = "EARTH";
        if (isTaiwanLocation(coord)) {
            zoneType = "TW";
        } else if (isDemosticLocation(coord)) {
            zoneType = "CN";
        }
        return zoneType;
    }

    public static void getCtripCityFromCoordinate(String businessType, long sequenceId,
                                                  CTCoordinate2D coord2D, final boolean needRetry, final boolean needCtripCity, final LocationRequestCallback callback) {
        // Decides both the request type, 1 or 2, and the coordType sent. A non-null fromWhere
        // overrides the region tests.
        boolean isDomestic;
        // A null coordinate returns without calling callback, so a caller that is waiting for
        // onFinish gets no signal.
        if (coord2D == null) {
            return;
        }
        final double startTime = (double) System.currentTimeMillis();
        JSONObject requestParams = new JSONObject();
        if (coord2D.fromWhere != null) {
            isDomestic = (coord2D.fromWhere == CTCoordinate2D.WHERE.WHERE_IN_CN);
        } else {
            isDomestic = isDemosticLocation(coord2D);
        }
        // If a put throws, the error is only logged and the request is still sent with the fields
        // put so far.
        try {
            requestParams.put("latitude", coord2D.latitude);
            requestParams.put("longitude", coord2D.longitude);
            requestParams.put("type", (isDomestic ? 1 : 2));
            requestParams.put("coordType", (isDomestic ? "GCJ02" : "WGS84"));
            requestParams.put("language", getLanguage());
            requestParams.put("appId", getAPP_ID());
            requestParams.put("isNeedCityID", true);
            requestParams.put("source", TextUtils.isEmpty(businessType) ? "android" : businessType);
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }


        // Final copies are captured by the anonymous callback below. needCtripCity reaches only
        // the retry call and does not change the request body.
        final double finalStartTime = startTime;
        final JSONObject jsonObject = requestParams;
        final boolean finalIsDomestic = isDomestic;
        final CTCoordinate2D finalCoord2D = coord2D;

        final String finalBizType = businessType;
        final long finalSequenceId = sequenceId;
        CTHTTPClient.getInstance().sendRequest(
                CTHTTPRequest.buildHTTPRequestForJson(getCtripCityRequestUrlV2(), requestParams)
                        .setBadNetworkConfig(new BadNetworkConfig(true)), new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> tHttpResponse) {

                        LocationLogUtil.d("parseLBSData_V2 result:" + tHttpResponse.responseBean.toJSONString());

                        JSONObject responseObject = tHttpResponse.responseBean;
                        HashMap<String, Object> monitorMap = new HashMap<String, Object>();
                        monitorMap.put("biztype", TextUtils.isEmpty(finalBizType) ? "android" : finalBizType);
                        String clogging_trace_id = "";
                        String remark_msg_id = "";
                        monitorMap.put("appid", FileUtil.getAppId(context));
                        if (tHttpResponse.headers != null) {
                            clogging_trace_id = tHttpResponse.headers.get("CLOGGING_TRACE_ID");
                            remark_msg_id = tHttpResponse.headers.get("RootMessageId");
                        }
                        monitorMap.put("CLOGGING_TRACE_ID", clogging_trace_id);
                        monitorMap.put("RootMessageId", remark_msg_id);

                        monitorMap.put("sequenceId", finalSequenceId);
                        try {
                            // A resultCode of 1 is the only success value. Any other value logs
                            // o_lbs_fail with the request and response and ends with a null
                            // address and city.
                            int code = responseObject.getIntValue("resultCode");        // 1成功
                            if (code != 1) {
                                monitorMap.put("FailedStatus", "LBS_Service_Failed");
                                if (finalCoord2D != null) {
                                    monitorMap.put("latitude", String.valueOf(finalCoord2D.latitude));
                                    monitorMap.put("longitude", String.valueOf(finalCoord2D.longitude));
                                    monitorMap.put("request", jsonObject);
                                    monitorMap.put("countryType", finalIsDomestic ? "0" : "1");
                                    monitorMap.put("response", responseObject);
                                }
                                logIntervalMetrics("o_lbs_fail", finalStartTime, monitorMap);
                                if (callback != null) {
                                    callback.onFinish(finalCoord2D, null, null);
                                }
                                return;
                            }
                            // A static flag that every successful response overwrites, whichever
                            // caller made the request.
                            CTLocationUtil.isInternationalIP = responseObject.getBooleanValue("isInternationalIP");          // 是否国际IP
                            JSONObject cityInfoObj = responseObject.getJSONObject("ctripPOIInfo");
                            JSONObject pioInfoObj = responseObject.getJSONObject("pOIInfo");
                            JSONObject htlCityObj = responseObject.getJSONObject("htlCurrentCity");
                            JSONObject gsCityObj = responseObject.getJSONObject("gsCurrentCity");
                            CTCtripCity ctripCity = null;
                            if (cityInfoObj != null) {
                                // The fastjson objects are converted to org.json by a string round
                                // trip, because the createV2 factories take org.json objects. The
                                // hotel and other city objects are optional and passed as null
                                // when absent.
                                org.json.JSONObject cityInfoData = new org.json.JSONObject(cityInfoObj.toJSONString());
                                org.json.JSONObject htlCityData = null;
                                if (htlCityObj != null) {
                                    htlCityData = new org.json.JSONObject(htlCityObj.toJSONString());
                                }
                                org.json.JSONObject gsCityData = null;
                                if (gsCityObj != null) {
                                    gsCityData = new org.json.JSONObject(gsCityObj.toJSONString());
                                }
                                ctripCity = CTCtripCity.createV2(cityInfoData, htlCityData, gsCityData);
                                LocationLogUtil.d("requestJSONObject ctripCity: " + ctripCity);
                            }
                            CTGeoAddress ctGeoAddress = null;
                            if (pioInfoObj != null) {
                                org.json.JSONObject pioInfoData = new org.json.JSONObject(pioInfoObj.toJSONString());
                                ctGeoAddress = CTGeoAddress.createV2(pioInfoData);
                                LocationLogUtil.d("requestJSONObject geoAddress: " + ctGeoAddress);
                            }
                            // The success metric records domestic as "1" and overseas as "2",
                            // taken from the region decision made when the request was built.
                            monitorMap.put("countryType", finalIsDomestic ? "1" : "2");
                            monitorMap.put("detailPioInfoType", String.valueOf(responseObject.getIntValue("detailPioInfoType")));
                            if (ctGeoAddress != null) {
                                monitorMap.put("latitude", String.valueOf(ctGeoAddress.coordinate.latitude));
                                monitorMap.put("longitude", String.valueOf(ctGeoAddress.coordinate.longitude));
                                monitorMap.put("geoAddress", ctGeoAddress.formattedAddress);
                            } else {
                                monitorMap.put("geoAddress", "");
                            }
                            if (ctripCity != null) {
                                // Only the first city entity goes into the metric. An empty or
                                // missing list records city id "0" and an empty name.
                                if (ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0) {
                                    monitorMap.put("cityID", ctripCity.CityEntities.get(0).CityID);
                                    monitorMap.put("cityName", ctripCity.CityEntities.get(0).CityName);
                                } else {
                                    monitorMap.put("cityID", "0");
                                    monitorMap.put("cityName", "");
                                }
                                monitorMap.put("destinationID", ctripCity.DestinationID);
                                monitorMap.put("destinationName", ctripCity.DestinationName);
                                monitorMap.put("lbsType", ctripCity.LBSType);
                            }
                            if (htlCityObj != null) {
                                monitorMap.put("htlCurrentCity", htlCityObj.toString());
                            }
                            logIntervalMetrics("o_lbs_success", finalStartTime, monitorMap);
                            HashMap<String, Object> monitorFromMap = new HashMap<String, Object>();
                            monitorFromMap.put("sequenceId", finalSequenceId);
                            monitorFromMap.put("fromCache", 0);
                            // fromCache 0 marks this result as coming from the network and not
                            // from a cache.
                            LocationLogUtil.logMonitor("o_lbs_from", 1.0d, monitorFromMap);
                            if (callback != null) {
                                callback.onFinish(finalCoord2D, ctGeoAddress, ctripCity);
                            }
                        } catch (Exception exception) {
                            monitorMap.put("FailedStatus", "LBS_Serialize_Failed");
                            if (finalCoord2D != null) {
                                monitorMap.put("latitude", String.valueOf(finalCoord2D.latitude));
                                monitorMap.put("longitude", String.valueOf(finalCoord2D.longitude));
                                monitorMap.put("request", jsonObject);
                                monitorMap.put("response", responseObject);
                                monitorMap.put("countryType", (finalIsDomestic ? "1" : "2"));
                                monitorMap.put("exception", exception);
                            }
                            logIntervalMetrics("o_lbs_fail", finalStartTime, monitorMap);
                            if (callback != null) {
                                callback.onFinish(finalCoord2D, null, null);
                            }
                        }
                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        // Retries once, passing needRetry=false so the retry cannot retry again;
                        // each call therefore sends at most two requests. Without a retry the
                        // callback gets nulls.
                        if (needRetry) {
                            CTLocationUtil.getCtripCityFromCoordinate(finalBizType, finalSequenceId, finalCoord2D, false, needCtripCity, callback);
                        } else if (callback != null) {
                            callback.onFinish(finalCoord2D, null, null);
                        }
                    }
                });
    }

    /**
     * "FAT" and "UAT" select test gateways. Any other mEnvType, null included, keeps the
     * production URL; the equals calls on the literals are null-safe.
     */
    public static String getCtripCityRequestUrlV2() {
        String url = "https://m.travel.example/restapi/soa2/12378/json/lBS";
        CTLocationUtil instance = getInstance();
        if ("FAT".equals(instance.mEnvType)) {
            url = "http://gateway.fws.qa.example/restapi/soa2/12378/json/lBS";
        } else if ("UAT".equals(instance.mEnvType)) {
            url = "http://gateway.uat.qa.example/restapi/soa2/12378/json/lBS";
        }
        return url;
    }

    public static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Both points are converted to BD09 through CtripMapLatLng, using each point's own coordinate
     * type, before DistanceUtil measures them. The result is -1.0 when either input is null or a
     * conversion returns null.
     */
    public static double getDistance(CTCoordinate2D from, CTCoordinate2D to) {
        if (from != null && to != null) {
            CtripMapLatLng fromLatLng = new CtripMapLatLng(getTypeFromCoordinate(from), from.latitude, from.longitude);
            CtripMapLatLng toLatLng = new CtripMapLatLng(getTypeFromCoordinate(to), to.latitude, to.longitude);
            LatLng fromBdLatLng = fromLatLng.convertBD02LatLng();
            LatLng toBdLatLng = toLatLng.convertBD02LatLng();
            if (fromBdLatLng != null && toBdLatLng != null) {
                return DistanceUtil.getDistance(fromBdLatLng, toBdLatLng);
            }
        }
        return -1.0d;
    }

    /**
     * A new helper is needed for every call, because its finished flag is never reset.
     */
    private CTGeoAddress getGeoAddress(CTCoordinate2D coordinate2D) {
        return new CTAddressHelper().getLocation(coordinate2D);
    }

    /**
     * A null or empty stored header is replaced by the text of a new empty JSONObject.
     */
    public static String getHeadJsonString() {
        CTLocationUtil curInstance = getInstance();
        if (TextUtils.isEmpty(curInstance.mHeadJsonStr)) {
            return new JSONObject().toString();
        }
        return curInstance.mHeadJsonStr;
    }

    private static CTLocationUtil getInstance() {
        if (instance == null) {
            synchronized (CTLocationUtil.class) {
                if (instance == null) {
                    instance = new CTLocationUtil();
                }
            }
        }
        return instance;
    }

    public static String getLanguage() {
        return getInstance().mLanguage;
    }

    /**
     * Returns null when no context has been set or nothing is stored. The age is reported in whole
     * seconds: a city saved 600500 ms ago gets timeFromUpdate 600 along with the raw save
     * timestamp.
     */
    public static CTCtripCity getLastCity() {
        String str;
        if (context == null || TextUtils.isEmpty((str = CTKVStorage.getInstance().getString(SP_LAST_LOCATION, KEY_LAST_CITY, "")))) {
            return null;
        }
        CTCtripCity ctripCity = JSON.parseObject(str, CTCtripCity.class);
        if (ctripCity != null) {
            long j2 = CTKVStorage.getInstance().getLong(SP_LAST_LOCATION, KEY_LAST_CITY_UPDATE_TIME, 0);
            ctripCity.setTimestampFromUpdate(j2);
            ctripCity.setTimeFromUpdate((System.currentTimeMillis() - j2) / 1000);
            return ctripCity;
        }
        return null;
    }

    /**
     * Mirrors getLastCity for the coordinate keys, including the null cases and the age in
     * seconds.
     */
    public static CTCoordinate2D getLastCoordinate() {
        String str;
        if (context == null || TextUtils.isEmpty((str = CTKVStorage.getInstance().getString(SP_LAST_LOCATION, KEY_LAST_COORDINATE, "")))) {
            return null;
        }
        CTCoordinate2D ctCoordinate2D = JSON.parseObject(str, CTCoordinate2D.class);
        if (ctCoordinate2D != null) {
            long j2 = CTKVStorage.getInstance().getLong(SP_LAST_LOCATION, KEY_LAST_COORDINATE_UPDATE_TIME, 0);
            ctCoordinate2D.setTimestampFromUpdate(j2);
            ctCoordinate2D.setTimeFromUpdate((System.currentTimeMillis() - j2) / 1000);
            return ctCoordinate2D;
        }
        return null;
    }

    public static CTCoordinate2D getMockCoordinate() {
        return getInstance().mMockCoordinate;
    }

    /**
     * Blocks until the worker reports that the search has ended. The list may be empty if the
     * search could not start or returned no complete addresses.
     */
    public static ArrayList<CTGeoAddress.CTNearbyPOI> getNearbyPOIs(double lat, double lng) {
        CTBDPoiSearchHelper poiSearchHelper = new CTBDPoiSearchHelper();
        return poiSearchHelper.getPois(lat, lng);
    }

    public static boolean getNeedCtripCity() {
        return getInstance().mNeedCtripCity;
    }

    /**
     * Builds the client lazily if the field is still null.
     */
    private OkHttpClient getOkHTTPClient() {
        if (okHTTPClient == null) {
            buildOKHTTPClient();
        }
        return okHTTPClient;
    }

    static CTCoordinate2D getSDKCachedCoordinate() {
        CTLocationUtil curInstance = getInstance();
        CTCoordinate2D coordinate2D = null;
        // Reads mCachedCoordinate only while it is within LOCATION_CACHE_EFFECTIVE_TIME_MS of
        // mCoordinateCacheTime, and returns a clone so callers cannot change the cached entry.
        if (!checkOverdue(curInstance.mCoordinateCacheTime, LOCATION_CACHE_EFFECTIVE_TIME_MS)) {
            coordinate2D = curInstance.mCachedCoordinate;
        }
        if (coordinate2D == null) {
            return null;
        }
        return coordinate2D.clone();
    }

    static CTCtripCity getSDKCachedCtripCity() {
        CTLocationUtil curInstance = getInstance();
        CTCtripCity ctripCity = null;
        if (!checkOverdue(curInstance.mCtripCityCacheTime, CTRIPCITY_CACHE_EFFECTIVE_TIME_MS)) {
            ctripCity = curInstance.mCachedCtripCity;
        }
        LocationLogUtil.d("CTLocationUtil getCachedCtripCity ctripCity:" + ctripCity);
        if (ctripCity == null) {
            return null;
        }
        return ctripCity.clone();
    }

    static CTGeoAddress getSDKCachedGeoAddress() {
        CTLocationUtil curInstance = getInstance();
        CTGeoAddress geoAddress = null;
        if (!checkOverdue(curInstance.mGeoAddrCacheTime, LOCATION_CACHE_EFFECTIVE_TIME_MS)) {
            geoAddress = curInstance.mCachedGeoAddr;
        }
        if (geoAddress == null) {
            return null;
        }
        geoAddress = geoAddress.clone();
        if (geoAddress != null && geoAddress.coordinate != null) {
            String loc_provider = geoAddress.coordinate.provider;
            /*当定位是"sys_mock"时，就不再缀加"Cached/"*/
            String cachePrefix = "";
            // Prefixes the provider with "Cached/" unless it is empty, already prefixed, or one of
            // the two mock providers. For example, "baidu_net:161" becomes "Cached/baidu_net:161",
            // and "Cached/baidu_net:161" stays as it is. The change is written into the returned
            // clone.
            if (!TextUtils.isEmpty(loc_provider) && !loc_provider.startsWith("Cached/") && !("sys_mock".equals(loc_provider)) && !"internal_mock".equals(loc_provider))
                cachePrefix = "Cached/";
            geoAddress.coordinate.provider = cachePrefix + geoAddress.coordinate.provider;
        }
        return geoAddress;
    }

    public static boolean getSysMockEnable() {
        return getInstance().mIsSysMockEnable;
    }

    /**
     * Only GCJ02 and WGS84 map to a GeoType; a null coordinate or any other type gives
     * GeoType.UNKNOWN.
     */
    public static GeoType getTypeFromCoordinate(CTCoordinate2D coord) {
        GeoType ret = GeoType.UNKNOWN;
        if (coord != null) {
            if (coord.coordinateType != CTCoordinateType.UNKNOWN) {
                switch (coord.coordinateType) {
                    case GCJ02:
                        ret = GeoType.GCJ02;
                        break;
                    case WGS84:
                        ret = GeoType.WGS84;
                        break;
                    default:
                        ret = GeoType.UNKNOWN;
                        break;
                }
            }
        }
        return ret;
    }

    static boolean hasLocationPermission(Context context) {
        // Runtime permissions start at API 23, so older devices count as granted. From 23 on, both
        // fine and coarse must be granted, 0 being PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
            return true;
        }
        return false;
    }

    /**
     * A missing or malformed asset leaves that list empty. With an empty list,
     * isPolygonContainsPoint always returns false, so the Hong Kong and Macau tests fail and the
     * domestic test relies only on its rectangles.
     */
    private static void initPolygonList(Context context) {
        String inChinaStr = FileUtil.readAssetsFile(context, "InChinaLocations.json");
        inChinaPointList = polygonPointList(inChinaStr);
        String inHongKongStr = FileUtil.readAssetsFile(context, "InHongKongLocations.json");
        inHongKongPointList = polygonPointList(inHongKongStr);
        String inMaCaoStr = FileUtil.readAssetsFile(context, "InMaCaoLocations.json");
        inMaCaoPointList = polygonPointList(inMaCaoStr);
    }

    public static boolean isDemosticLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        // A country type set by the provider wins outright, and no geometry is tested.
        if (coord.countryType != null && coord.countryType != CTCountryType.UNKNOWN) {
            return (coord.countryType == CTCountryType.Domestic);
        }
        double lon = coord.longitude;
        double lat = coord.latitude;
        ConvertResult convertResult = convertGCJ02ToWGS84(coord);
        if (convertResult != null && convertResult.geoPoint != null) {
            lon = convertResult.geoPoint.longitude;
            lat = convertResult.geoPoint.latitude;
        }
        // outOfChina works as a coarse outer envelope: a point outside all its boxes is never
        // domestic. Points inside hotForeignArea are excluded next, then inChinaRect accepts
        // quickly, and the polygon decides the rest. For example, lon 116.4 and lat 39.9 fall in
        // the third envelope box, in no foreign box, and in the second inChinaRect box, so the
        // result is true.
        if (!isInRects(lon, lat, outOfChina)) {
            return false;
        }
        if (isInRects(lon, lat, hotForeignArea)) {
            return false;
        }
        if (isInRects(lon, lat, inChinaRect)) {
            return true;
        }
        if (isPolygonContainsPoint(inChinaPointList, new MapPoint(lon, lat))) {
            return true;
        }
        return false;
    }

    public static boolean isHongkongLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        double lon = coord.longitude;
        double lat = coord.latitude;
        ConvertResult convertResult = convertGCJ02ToWGS84(coord);
        if (convertResult != null && convertResult.geoPoint != null) {
            lon = convertResult.geoPoint.longitude;
            lat = convertResult.geoPoint.latitude;
        }
        // The Hong Kong box is a cheap pre-filter, so the polygon is only walked for points near
        // the territory.
        if (!isInRects(lon, lat, outOfHongkong)) {
            return false;
        }
        if (isPolygonContainsPoint(inHongKongPointList, new MapPoint(lon, lat))) {
            return true;
        }
        return false;
    }

    /**
     * rects[i][0] is the top-left corner (smallest longitude, largest latitude) and rects[i][1]
     * the bottom-right. All four bounds are inclusive, and the first box that matches returns
     * true.
     */
    private static boolean isInRects(double lon, double lat, MapPoint[][] rects) {
        double multison = 1.0d;
        double lon2 = multison * lon;
        double lat2 = multison * lat;
        for (int i = 0; i < rects.length; i++) {
            double leftop_lon = multison * rects[i][0].x;
            double leftop_lat = multison * rects[i][0].y;
            double rightbottom_lon = multison * rects[i][1].x;
            double rightbottom_lat = multison * rects[i][1].y;
            if (lon2 >= leftop_lon && lon2 <= rightbottom_lon && lat2 <= leftop_lat && lat2 >= rightbottom_lat) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationFeatureEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // From API 23 only the fine-location permission is checked. Older versions require the GPS
        // provider enabled or a network connection, and any exception gives false.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        try {
            boolean isNetworkFeatureEnabled;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSProviderEnable = locationManager.isProviderEnabled("gps");
            boolean isNetworkAvaiable = NetworkUtil.isNetworkAvailable(context);
            if (!isGPSProviderEnable && !isNetworkAvaiable) {
                isNetworkFeatureEnabled = false;
            } else {
                isNetworkFeatureEnabled = true;
            }
            return isNetworkFeatureEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the cached coordinate's HMTType with no expiry check, so an old entry still counts.
     */
    public static boolean isLocationInHMT() {
        if (getCachedHMTType() != CTHMTType.NONE) {
            return true;
        }
        return false;
    }

    /**
     * Both provider checks return false until setCtripCityParams has supplied a context.
     */
    public static boolean isLocationServiceAvailable() {
        if (isNetWorkProviderEnable() || isNetGPSProviderEnable()) {
            return true;
        }
        return false;
    }

    public static boolean isMacauLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        double lon = coord.longitude;
        double lat = coord.latitude;
        ConvertResult convertResult = convertGCJ02ToWGS84(coord);
        if (convertResult != null && convertResult.geoPoint != null) {
            lon = convertResult.geoPoint.longitude;
            lat = convertResult.geoPoint.latitude;
        }
        if (!isInRects(lon, lat, outOfMacau)) {
            return false;
        }
        if (isPolygonContainsPoint(inMaCaoPointList, new MapPoint(lon, lat))) {
            return true;
        }
        return false;
    }

    public static boolean isMainlandLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        // Mainland means domestic minus Taiwan, Hong Kong and Macau; each excluding test runs only
        // when the ones before it have not already decided.
        if (!isDemosticLocation(coord) || isTaiwanLocation(coord) || isHongkongLocation(coord) || isMacauLocation(coord)) {
            return false;
        }
        return true;
    }

    public static boolean isNetGPSProviderEnable() {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled("gps")) {
            return false;
        }
        return true;
    }

    public static boolean isNetWorkProviderEnable() {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled("network")) {
            return false;
        }
        return true;
    }

    public static boolean isOverseaLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        // Without a set country type, overseas is simply the complement of isDemosticLocation, so
        // an invalid coordinate that fails the envelope counts as overseas.
        if (coord.countryType != null && coord.countryType != CTCountryType.UNKNOWN) {
            return (coord.countryType == CTCountryType.OVERSEA);
        }
        if (!isDemosticLocation(coord)) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the point lies exactly on an edge; the final edge wraps from the last vertex
     * back to the first. Horizontal edges are checked by x range, and other edges by the x where
     * they cross the point's latitude, using exact double equality. For example, edge (2,0)-(2,2)
     * and point (2,1) give px = 2, so the result is true.
     */
    private static boolean isPointInPolygonBoundary(List<MapPoint> polygonList, MapPoint point) {
        int segmentDot = polygonList.size();
        int sec = 0;
        while (sec < polygonList.size()) {
            MapPoint mapPoint1 = polygonList.get(sec);
            MapPoint mapPoint2 = polygonList.get((sec + 1) % segmentDot);
            if (point.y < Math.min(mapPoint1.y, mapPoint2.y) || point.y > Math.max(mapPoint1.y, mapPoint2.y) || mapPoint1.y == mapPoint2.y) {
                if (mapPoint1.y == mapPoint2.y) {
                    double left = Math.min(mapPoint1.x, mapPoint2.x);
                    double right = Math.max(mapPoint1.x, mapPoint2.x);
                    if (point.y == mapPoint1.y && point.x >= left && point.x <= right) {
                        return true;
                    }
                }
                sec++;
            } else {
                double px = mapPoint1.x + (((point.y - mapPoint1.y) * (mapPoint2.x - mapPoint1.x)) / (mapPoint2.y - mapPoint1.y));
                if (px == point.x) {
                    return true;
                }
                sec++;
            }
        }
        return false;
    }

    /**
     * Ray casting toward +x, with edges wrapping from the last vertex to the first. Horizontal
     * edges are skipped, and the half-open y range [min, max) counts a shared vertex only once.
     * For the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge x=2 crosses to the
     * right, so count is 1, which is odd, and the point is inside.
     */
    private static boolean isPolygonContainsPoint(List<MapPoint> polygonList, MapPoint point) {
        boolean isIn = false;
        int sec = 0;
        int count = 0;
        while (sec < polygonList.size()) {
            MapPoint mapPoint1 = polygonList.get(sec);
            MapPoint mapPoint2 = polygonList.get((sec + 1) % polygonList.size());
            if (mapPoint1.y != mapPoint2.y && point.y >= Math.min(mapPoint1.y, mapPoint2.y) && point.y < Math.max(mapPoint1.y, mapPoint2.y) && ((((point.y - mapPoint1.y) * (mapPoint2.x - mapPoint1.x)) / (mapPoint2.y - mapPoint1.y)) + mapPoint1.x) - point.x > 0) {
                count++;
            }
            sec++;
        }
        if (count % 2 == 1) {
            isIn = true;
        }
        return isIn;
    }

    public static boolean isTaiwanLocation(CTCoordinate2D coord) {
        if (coord == null) {
            return false;
        }
        double lon = coord.longitude;
        double lat = coord.latitude;
        ConvertResult convertResult = convertGCJ02ToWGS84(coord);
        if (convertResult != null && convertResult.geoPoint != null) {
            lon = convertResult.geoPoint.longitude;
            lat = convertResult.geoPoint.latitude;
        }
        // Taiwan uses rectangles only, with no polygon refinement.
        if (isInRects(lon, lat, locTaiwan)) {
            return true;
        }
        return false;
    }

    public static boolean isValidLocation(CTCoordinate2D coord) {
        // Bounds are inclusive, at ±90 latitude and ±180 longitude. NaN fails because every
        // comparison with it is false.
        if (coord != null && Math.abs(coord.latitude) <= 90.0d && Math.abs(coord.longitude) <= 180.0d) {
            return true;
        }
        return false;
    }

    /**
     * Expects a JSON array of objects with numeric "lng" and "lat". Entries that are not objects
     * are skipped; a missing key throws, which ends parsing and keeps the points read before it.
     */
    private static List<MapPoint> polygonPointList(String jsonData) {
        List<MapPoint> pointArray = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONArray result = new JSONArray(jsonData);
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        org.json.JSONObject jsonObject = result.optJSONObject(i);
                        if (jsonObject != null) {
                            double lng1 = jsonObject.getDouble("lng");
                            double lat1 = jsonObject.getDouble("lat");
                            pointArray.add(new MapPoint(lng1, lat1));
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return pointArray;
    }

    public static void setAPP_ID(String appId) {
        getInstance().APP_ID = appId;
        LocationLogUtil.d("CTLocationManager setAPP_ID: " + appId);
    }

    /**
     * The cache time is stamped even when value is null, so clearing also restarts the lifetime
     * window.
     */
    public static synchronized void setCachedCoordinate(CTCoordinate2D value) {
        LocationLogUtil.d("CTLocationUtil setCachedCoordinate setCachedCoordinate:" + value);

        CTLocationUtil ctLocationUtilInstance = getInstance();
        ctLocationUtilInstance.mCoordinateCacheTime = System.currentTimeMillis();
        ctLocationUtilInstance.mCachedCoordinate = value;
    }

    public static void setCachedCtripCity(CTCtripCity value) {
        LocationLogUtil.d("CTLocationUtil setCachedCtripCity ctripCity:" + value);

        CTLocationUtil curInstance = getInstance();
        curInstance.mCtripCityCacheTime = System.currentTimeMillis();
        curInstance.mCachedCtripCity = value;
    }

    public static synchronized void setCachedGeoAddress(CTGeoAddress geoAddress) {
        LocationLogUtil.d("CTLocationUtil setGeoAddressCache geoAddr:" + geoAddress);
        CTLocationUtil ctLocationUtil = getInstance();
        ctLocationUtil.mGeoAddrCacheTime = System.currentTimeMillis();
        ctLocationUtil.mCachedGeoAddr = geoAddress;
    }

    /**
     * Supplies the static context that storage, the provider checks and FileUtil use, and loads
     * the region polygons. Region and storage calls made before this run without polygons or
     * without a context.
     */
    public static void setCtripCityParams(String envType, String appId, String headJsonStr, Context appContext) {
        CTLocationUtil curInstance = getInstance();
        curInstance.mEnvType = envType;
        curInstance.APP_ID = appId;
        curInstance.mHeadJsonStr = headJsonStr;
        context = appContext;
        initPolygonList(appContext);
    }

    public static void setLanguage(String language) {
        getInstance().mLanguage = language;
        LocationLogUtil.d("CTLocationManager setLanguage: " + language);
    }


    public static void setLogEnable(boolean enable) {
        LocationLogUtil.setLogEnable(enable);
    }


    public static void setMockCoordinate(CTCoordinate2D coor2D) {
        CTLocationUtil curInstance = getInstance();
        LocationLogUtil.d("CTLocationManager setMockCoordinate mockCoordinate:" + coor2D);
        // Tags the mock as GCJ02 inside mainland, Hong Kong, Macau or Taiwan and as WGS84
        // elsewhere, the same rule getCoordinateFromLocation(BDLocation) uses. A null or invalid
        // mock is stored as it is.
        if (isValidLocation(coor2D)) {
            if (isDemosticLocation(coor2D) || isHongkongLocation(coor2D) || isMacauLocation(coor2D)
                    || isTaiwanLocation(coor2D)) {
                coor2D.coordinateType = CTCoordinateType.GCJ02;
            } else {
                coor2D.coordinateType = CTCoordinateType.WGS84;
            }
        }
        curInstance.mMockCoordinate = coor2D;
        // Clears all three caches so that the next read goes back to a lookup instead of returning
        // data from before the mock.
        setCachedCoordinate(null);
        setCachedGeoAddress(null);
        setCachedCtripCity(null);
    }

    public static void setNeedCtripCity(boolean needCtripCity) {
        CTLocationUtil curInstance = getInstance();
        curInstance.mNeedCtripCity = needCtripCity;
        LocationLogUtil.d("CTLocationManager setNeedCtripCity: " + needCtripCity);

    }

    /**
     * The update time is written separately from the city, so a reader between the two writes sees
     * the new city with the old time.
     */
    public static synchronized void setOrUpdateLastCity(CTCtripCity ctripCity) {
        if (context == null) {
            return;
        }
        String cityStr = JSON.toJSONString(ctripCity);
        CTKVStorage.getInstance().setString(SP_LAST_LOCATION, KEY_LAST_CITY, cityStr);
        CTKVStorage.getInstance().setLong(SP_LAST_LOCATION, KEY_LAST_CITY_UPDATE_TIME, System.currentTimeMillis());
    }

    public static synchronized void setOrUpdateLastCoordinate(CTCoordinate2D coordinate2D) {
        if (coordinate2D == null || context == null) {
            return;
        }
        String cityStr = JSON.toJSONString(coordinate2D);
        CTKVStorage.getInstance().setString(SP_LAST_LOCATION, KEY_LAST_COORDINATE, cityStr);
        CTKVStorage.getInstance().setLong(SP_LAST_LOCATION, KEY_LAST_COORDINATE_UPDATE_TIME, System.currentTimeMillis());
    }

    public static void setSysMockEnable(boolean enable) {
        CTLocationUtil sdkCurInstance = getInstance();
        sdkCurInstance.mIsSysMockEnable = enable;
        LocationLogUtil.d("CTLocationManager setSysMockEnable enable:" + enable);
    }

    /**
     * The same provider value is checked against each cache's own maximum; a rejected value keeps
     * the default declared with the field.
     */
    private void setupEffectiveTime() {
        if (CTLocationConfig.getLocationConfigProvider() != null) {
            LOCATION_CACHE_EFFECTIVE_TIME_MS = checkEffectiveTime(CTLocationConfig.getLocationConfigProvider().getCoordinateCacheEffectiveTime(), MAX_LOCATION_CACHE_EFFECTIVE_TIME_MS, LOCATION_CACHE_EFFECTIVE_TIME_MS);
            CTRIPCITY_CACHE_EFFECTIVE_TIME_MS = checkEffectiveTime(CTLocationConfig.getLocationConfigProvider().getCoordinateCacheEffectiveTime(), MAX_CTRIPCITY_CACHE_EFFECTIVE_TIME_MS, CTRIPCITY_CACHE_EFFECTIVE_TIME_MS);
        }
    }


    /**
     * Removes one trailing 市, then one trailing 县, then the special-region suffix in either
     * script, and maps 澳門 to 澳门. For example, "澳門特別行政區" becomes "澳門" and then "澳门".
     */
    static String trimCityName(String origCity) {
        String city = origCity;
        if (!TextUtils.isEmpty(city)) {
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
            if (city.endsWith("县")) {
                city = city.substring(0, city.length() - "县".length());
            }
            city = city.replace("特别行政区", "").replace("特別行政區", "");
            if (city.equalsIgnoreCase("澳門")) {
                city = "澳门";
            }
        }
        return city;
    }

    public static void uploadLocation(CTCoordinate2D currentLocation, CTLocationConfig.LocationUpLoadListener locationUpLoadListener) {
        if (currentLocation == null) {
            return;
        }
        // Without a configured business provider, the upload is silently skipped and the listener
        // is never called.
        if (CTLocationConfig.getLocationBusinesProvider() != null) {
            CTLocationConfig.getLocationBusinesProvider().uploadLocation(currentLocation, locationUpLoadListener);
        }
    }

    public static boolean isValidLocation(double latitude, double longitude) {
        CTCoordinate2D coord = new CTCoordinate2D(longitude, latitude);
        return isValidLocation(coord);
    }

    /**
     * Empty strings or text that does not parse as a double give false instead of throwing; "abc"
     * is one example.
     */
    public static boolean isValidLocation(String latitude, String longitude) {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return false;
        }
        try {
            return isValidLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The system reading is WGS84. Inside mainland, Hong Kong, Macau or Taiwan it is converted to
     * GCJ02 and tagged; if the converted point is null, the raw values stay and no type is set.
     * Elsewhere it keeps WGS84.
     */
    public static CTCoordinate2D getCoordinateFromLocation(Location loc) {
        if (loc == null) {
            return null;
        }
        CTCoordinate2D retCoord = new CTCoordinate2D(loc.getLongitude(), loc.getLatitude(), loc.getAccuracy());
        retCoord.provider = "system/" + loc.getProvider();
        if (isDemosticLocation(retCoord) || isHongkongLocation(retCoord) || isMacauLocation(retCoord)
                || isTaiwanLocation(retCoord)) {
            ConvertResult convertResult = GeoConvert.convertByGeoPoint(retCoord.latitude, retCoord.longitude, GeoType.WGS84,
                    GeoType.GCJ02);
            GeoPoint gcjPoint = convertResult.geoPoint;
            if (gcjPoint != null) {
                retCoord.latitude = gcjPoint.latitude;
                retCoord.longitude = gcjPoint.longitude;
                retCoord.coordinateType = CTCoordinateType.GCJ02;
            }
        } else {
            retCoord.coordinateType = CTCoordinateType.WGS84;
        }
        return retCoord;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Static and shared: each successful service response replaces it.
     */
    public static boolean isInternationalIP = false;

    /**
     * Read by getCtripCityRequestUrlV2 to choose between the test gateways and production.
     */
    private String mEnvType;

    private String mLanguage = "";

    private String APP_ID = "";

    private String mHeadJsonStr;

    /**
     * getAddressByCoordinateAsync calls exactly one of these two methods per request.
     */
    public static interface OnGeoAddressGetListener {
        public void onResult(CTGeoAddress address);

        public void onError();
    }

    /**
     * Static, so getAndSetPlaceIdMaxCount changes it for every caller.
     */
    private static int mDefaultPlaceIdCount = 50;
    // 是否需要返回城市信息, 默认为true
    private boolean mNeedCtripCity = true;

    private static final String[] directCity = {"上海", "北京", "天津", "重庆"};
    /**
     * Default lifetimes: 2 minutes for the coordinate and address, 10 minutes for the city.
     * setupEffectiveTime may replace them within their maxima.
     */
    private static long LOCATION_CACHE_EFFECTIVE_TIME_MS = 120000L;
    private static long CTRIPCITY_CACHE_EFFECTIVE_TIME_MS = 600000L;

    /**
     * x holds the longitude and y the latitude, the order used by all the tables and polygon
     * lists.
     */
    private static class MapPoint {
        public double x;
        public double y;

        public MapPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private static List<MapPoint> inChinaPointList = new ArrayList<>();
    private static List<MapPoint> inHongKongPointList = new ArrayList<>();
    private static List<MapPoint> inMaCaoPointList = new ArrayList<>();
    private static Context context;

    /**
     * Boxes that count as domestic once the envelope and foreign-area tests have passed, each
     * given as a top-left and bottom-right pair.
     */
    private static final MapPoint[][] inChinaRect = {{new MapPoint(83.0218382716439, 46.81883250851291),
            new MapPoint(90.51099999999997, 29.693)}, {new MapPoint(79.83573921923767, 41.60434644591114),
            new MapPoint(122.99003609423767, 31.01197591802933)},
            {new MapPoint(90.38261421923767, 42.61495524898929), new MapPoint(98.8330078125, 28.436324855072364)},
            {new MapPoint(98.86133811592754, 31.583974506304646), new MapPoint(122.48024436592755, 23.40862420323543)},
            {new MapPoint(108.09930464447234, 42.460598048350384), new MapPoint(119.267578125, 18.104745071027132)},
            {new MapPoint(110.3489274355012, 18.145851771694467), new MapPoint(118.8195063299795, 11.424283632889011)},
            {new MapPoint(109.88750504793234, 10.584472350277492), new MapPoint(114.697265625, 6.009459238059563)},
            {new MapPoint(120.13359078173767, 49.35124519946141), new MapPoint(129.287109375, 42.46925409881765)}};
    /**
     * A point outside every one of these boxes is rejected as not domestic before any other test.
     */
    private static final MapPoint[][] outOfChina = {
            {new MapPoint(73.30455816662322, 49.50513998118465), new MapPoint(104.32994879162322, 20.72720703967441)},
            {new MapPoint(103.18737066662322, 53.7564180980579), new MapPoint(135.39928472912322, 39.90973623453719)},
            {new MapPoint(103.71471441662322, 40.52370834017445), new MapPoint(125.51158941662322, 3.087711313556287)}};
    /**
     * Foreign areas that lie inside the outOfChina envelope; a point in any of them is rejected as
     * not domestic.
     */
    private static final MapPoint[][] hotForeignArea = {
            {new MapPoint(103.83999840787146, 21.58379467508058), new MapPoint(107.81982421875, 8.298470297067356)},
            {new MapPoint(107.46548668912146, 15.52557300664021), new MapPoint(109.4677734375, 10.401377554543553)},
            {new MapPoint(118.90991719091562, 11.73590536561523), new MapPoint(120.36011250341562, 8.926068525427345)},
            {new MapPoint(117.94312031591562, 10.074626718324973), new MapPoint(119.08569844091562, 8.687218968168109)},
            {new MapPoint(114.78760762514435, 5.965456918358073), new MapPoint(119.87427754701935, 2.9537147217972026)},
            {new MapPoint(117.0953429276816, 9.06317820122365), new MapPoint(118.0511534745566, 8.069156257051656)},
            {new MapPoint(119.85806481412146, 18.59200713746655), new MapPoint(125.79345703125, 4.959615024698026)}};
    private static final MapPoint[][] locTaiwan = {
            {new MapPoint(120.037185535647, 24.68406202041132), new MapPoint(121.7709013559595, 21.76958293635786)},
            {new MapPoint(120.5128447153345, 25.722840412605304), new MapPoint(122.105036328125, 23.410208054340263)},
            {new MapPoint(119.40780819348561, 23.850601251895696),
                    new MapPoint(120.63827694348561, 22.837508078508392)},};

    /**
     * The single Hong Kong box and, below it, the single Macau box must contain the point before
     * its polygon is walked.
     */
    private static final MapPoint[][] outOfHongkong = {
            {new MapPoint(113.80191882556016, 22.57108712522987), new MapPoint(114.5180900902086, 22.13099286534101)}};
    private static final MapPoint[][] outOfMacau = {
            {new MapPoint(113.52507683196495, 22.21885600107677), new MapPoint(113.63777160644531, 22.062914099373373)}};


    // 附近poi查询
    private static class CTBDPoiSearchHelper {

        private Object syncObj = new Object();
        private boolean finished;
        /**
         * Filled by the search callback on the worker thread and read by getPois after finished is
         * seen under syncObj.
         */
        ArrayList<CTGeoAddress.CTNearbyPOI> pois = new ArrayList<CTGeoAddress.CTNearbyPOI>();

        /**
         * The caller waits on syncObj until the worker's handler sets finished. Because finished
         * is never reset, each helper serves one search only.
         */
        public ArrayList<CTGeoAddress.CTNearbyPOI> getPois(double latitude, double longitude) {
            new Thread(new CTBDPoiSearchThread(latitude, longitude)).start();
            synchronized (syncObj) {
                try {
                    // Waits until the worker has finished, even if it finished before this point;
                    // an interrupt returns early with whatever pois holds so far.
                    while (!finished) {
                        syncObj.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            return this.pois;
        }

        /**
         * Used only as a Runnable: the worker prepares its own Looper, so the Baidu search
         * callbacks can post to mHandler, and it quits the Looper once the finish message arrives.
         */
        private class CTBDPoiSearchThread extends Thread {

            /*
             * define Msg
             */
            private static final int MSG_SEARCH_FINISHED = 1;

            /**
             * Created in run before startSearchServices, so each callback path has a handler to
             * post to.
             */
            private Handler mHandler;
            private double latitude;
            private double longitude;
            private double startTime;
            PoiSearch mPoiSearch;

            public CTBDPoiSearchThread(double latitude, double longitude) {
                this.latitude = latitude;
                this.longitude = longitude;
            }

            private void startSearchServices() {
                startTime = System.currentTimeMillis();
                OnGetPoiSearchResultListener poiLister = new OnGetPoiSearchResultListener() {
                    @Override
                    public void onGetPoiResult(PoiResult result) {

                        // Only addresses that have a name, an address and a location are kept; the
                        // rest are dropped without notice.
                        List<PoiAddrInfo> addrList = result.getAllAddr();
                        if (addrList != null) {
                            Iterator<PoiAddrInfo> iterator = addrList.iterator();
                            while (iterator != null && iterator.hasNext()) {
                                PoiAddrInfo addr = iterator.next();
                                if (addr.name != null && addr.address != null && addr.location != null) {
                                    CTGeoAddress.CTNearbyPOI nearby = new CTGeoAddress.CTNearbyPOI(addr.name, addr.address, addr.location.latitude, addr.location.longitude, "");
                                    pois.add(nearby);
                                }
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_FINISHED, 0);
                    }

                    // The detail and indoor callbacks add no POIs but still end the wait, so that
                    // any result type releases the caller.
                    @Override
                    public void onGetPoiDetailResult(PoiDetailSearchResult result) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_FINISHED, 0);
                    }

                    @Override
                    public void onGetPoiIndoorResult(PoiIndoorResult result) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_FINISHED, 0);
                    }

                    @Override
                    public void onGetPoiDetailResult(PoiDetailResult result) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_FINISHED, 0);
                    }
                };

                boolean isStartSearch = false;
                try {
                    mPoiSearch = PoiSearch.newInstance();
                    mPoiSearch.setOnGetPoiSearchResultListener(poiLister);
                    PoiNearbySearchOption reverseGeoCodeOption = new PoiNearbySearchOption();
                    // Searches within a 1000 radius around the point, nearest first.
                    reverseGeoCodeOption.sortType(PoiSortType.distance_from_near_to_far);
                    reverseGeoCodeOption.location(new LatLng(latitude, longitude));
                    reverseGeoCodeOption.radius(1000);
                    isStartSearch = mPoiSearch.searchNearby(reverseGeoCodeOption);
                    LocationLogUtil.d("poiSearch:" + isStartSearch);

                } catch (Exception e) {
                }

                // If the search did not start, or newInstance or searchNearby threw, the finish
                // message is posted at once so that getPois does not wait for a callback that will
                // not come.
                if (!isStartSearch) {
                    mHandler.sendEmptyMessageDelayed(MSG_SEARCH_FINISHED, 0);
                }
            }

            public void run() {
                Looper.prepare();
                mHandler = new Handler() {
                    // Runs on the worker's Looper: it marks the work finished and wakes the
                    // waiting caller, then quits the loop so run can return.
                    public void handleMessage(Message msg) {
                        synchronized (syncObj) {
                            finished = true;
                            syncObj.notify();
                        }
                        Looper.myLooper().quit();
                    }
                };

                // The search must start after the handler exists and before Looper.loop, which
                // blocks until quit.
                startSearchServices();

                Looper.loop();
                LocationLogUtil.d("CTBDMapSearch finished");
            }
        }
    }

    // 通过经纬度获取地址信息
    private class CTAddressHelper {
        private Object syncObj = new Object();
        private boolean finished;
        /**
         * Stays null when the lookup fails. getLocation reads it only after finished has been set
         * under syncObj.
         */
        private CTGeoAddress geoAddress = null;

        public CTGeoAddress getLocation(CTCoordinate2D coordinate2D) {
            new Thread(new CTAddressThread(coordinate2D)).start();
            synchronized (syncObj) {
                try {
                    // As above, a callback that finishes first is not waited for. An interrupt
                    // returns the current geoAddress, which may still be null.
                    while (!finished) {
                        syncObj.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            return geoAddress;
        }

        private class CTAddressThread extends Thread {

            /*
             * define Msg
             */
            private static final int MSG_SEARCH_FINISHED = 1;
            private Handler mHandler;
            private CTCoordinate2D coordinate2D;

            public CTAddressThread(CTCoordinate2D coordinate2D) {
                this.coordinate2D = coordinate2D;
            }

            private void startSearchServices() {

                CTLocationUtil.getCtripCityFromCoordinate("", -1, coordinate2D, false, false, new LocationRequestCallback() {
                    @Override
                    public void onFinish(CTCoordinate2D coor, CTGeoAddress address, CTCtripCity ctripCity) {
                        // The address is stored before the message is sent, so the waiting caller
                        // sees it once the handler sets finished.
                        geoAddress = address;
                        mHandler.sendEmptyMessage(MSG_SEARCH_FINISHED);
                    }
                });
            }

            public void run() {
                Looper.prepare();
                // Same finish pattern as the POI worker: flag, notify, then quit the Looper.
                mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        synchronized (syncObj) {
                            finished = true;
                            syncObj.notify();
                        }
                        Looper.myLooper().quit();
                    }
                };

                startSearchServices();

                Looper.loop();
                LocationLogUtil.d("CTBDMapSearch finished");
            }
        }
    }

    /**
     * onFinish receives the coordinate that was requested. The address and city are both null on
     * any failure, and one of them may be null on success if the response lacks that section.
     */
    interface LocationRequestCallback {
        void onFinish(CTCoordinate2D coor, CTGeoAddress address, CTCtripCity ctripCity);
    }
}
