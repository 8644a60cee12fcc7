/*
 * Singleton that runs two asynchronous location requests over HttpRequest and answers only through
 * a ResultCallBack, which may be null. getStaticMapUrl formats a static-map path for one point and
 * asks the service to sign it, falling back to the unsigned URL. requestNearbyPoi fetches places
 * around a coordinate and turns the fastjson response into a POIInfo list with the current place
 * first. Paging values are read from static members of LocationChooseActivity and the next ones
 * are passed back through its setServiceTag.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.ctrip.implus.kit.location.CtripLatLng;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.location.POIInfo;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.request.GetGoogleStaticMap;
import com.ctrip.implus.lib.network.request.GetLocationNearByPOI;
import com.ctrip.implus.lib.utils.OSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocationServiceManager {
    private static LocationServiceManager instance;

    private LocationServiceManager() {

    }

    /**
     * Created lazily; the second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static LocationServiceManager getInstance() {
        if (instance == null) {
            synchronized (LocationServiceManager.class) {
                if (instance == null) {
                    instance = new LocationServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the head parameter sent by requestNearbyPoi; its keys are fixed and depend on no
     * argument or state. The try is needed because org.json's put declares JSONException.
     */
    public JSONObject getRequestHead() {
        JSONObject headJson = new JSONObject();
        try {
            headJson.put("syscode", "");
            headJson.put("lang", "");
            headJson.put("auth", "");
            headJson.put("cid", "");
            headJson.put("ctok", "");
            headJson.put("cver", "");
            headJson.put("sid", "");
            headJson.put("appid", "");
            headJson.put("sauth", "");
        } catch (Exception e) {
            L.exception(e);
        }
        return headJson;
    }

    public void getStaticMapUrl(double latitude, double longitude, ResultCallBack<String> callBack) {
        // Marker and center use the same coordinate. %s formats a double with Double.toString, so
        // 31.2 and 121.4 give center=31.2,121.4 with no locale decimal comma.
        String staticUrls = "/maps/api/staticmap?size=%s&maptype=roadmap&center=%s,%s&zoom=16&format=png&markers=icon:%s|%s,%s&language=zh-CN";
        staticUrls = String.format(staticUrls, "400x240",
                latitude, longitude, "http://pic.static.example/platform/h5/service/map_address3.png", latitude, longitude);
        // This full unsigned URL is what the callback gets when signing yields no usable URL.
        final String imgUrl = "https://maps.google.com" + staticUrls;
        HttpRequest request = new GetGoogleStaticMap();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "staticmap");
        params.put("channel", "BASEBIZ_B");
        params.put("staticUrl", staticUrls);
        request.setParams(params);
        request.setCallBack(new ResultCallBack<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onResult(StatusCode code, com.alibaba.fastjson.JSONObject data, String message) {
                // Three outcomes. A successful request with statusCode 200 gives SUCCESS with
                // signatureUrl, or the unsigned URL if that is empty. Any other statusCode gives
                // FAILED but still carries the unsigned URL. A failed request gives FAILED with no
                // URL and the request's message.
                if (code == StatusCode.SUCCESS && data != null) {
                    int statusCode = data.getIntValue("statusCode");
                    if (statusCode == 200) {
                        String signUrl = data.getString("signatureUrl");
                        if (TextUtils.isEmpty(signUrl)) {
                            signUrl = imgUrl;
                        }
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, signUrl, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(StatusCode.FAILED, imgUrl, null);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, message);
                    }
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 根据关键字获取附近位置列表
     *
     * @param location 中心点
     * @param keyword  关键字
     * @param callBack 结果回调
     */
    public void requestNearbyPoi(final CtripLatLng location, final String keyword, String countryName, final String title, final String subTitle, final ResultCallBack<List<POIInfo>> callBack) {
        // Invalid input returns without calling the callback: a null location, or a type other
        // than COMMON or GPS, gets no answer at all.
        if (location == null) {
            return;
        }
        if (!(location.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON || location.mCTLatLngType == CtripLatLng.CTLatLngType.GPS)) {
            return;
        }
        HttpRequest request = new GetLocationNearByPOI();
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", location.latitude);
        params.put("longitude", location.longitude);
        params.put("cityName", countryName);

        // The check above leaves COMMON and GPS as the only possible types here.
        params.put("type", location.mCTLatLngType == CtripLatLng.CTLatLngType.GPS ? 2 : 1);  //1:百度,2:谷歌

        params.put("radius", 4000);
        params.put("keyword", keyword);
        // Paging values come from LocationChooseActivity's static fields; the response handler
        // below hands the next values to setServiceTag.
        params.put("baiduPageNo", LocationChooseActivity.BAIDU_PAGE_NO);
        params.put("gooleNextPageToken", LocationChooseActivity.GOOGLE_TOKEN);

        String language = OSUtils.getCurrentLocale();
        // Any locale starting with zh-CN is sent as exactly zh-CN; every other locale is sent
        // unchanged.
        if (language.startsWith("zh-CN")) {
            params.put("language", "zh-CN");
        } else {
            params.put("language", language);
        }

        params.put("buName", "basebiz");
        params.put("head", getRequestHead());
        request.setParams(params);
        request.setCallBack(new ResultCallBack<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onResult(StatusCode code, com.alibaba.fastjson.JSONObject data, String message) {
                if (code == StatusCode.SUCCESS && data != null) {
                    List<POIInfo> poiInfos = new ArrayList<>();
                    // The current place comes first. The caller's title, subTitle and coordinates
                    // are used only when both texts are non-empty; otherwise the fields come from
                    // currentAddress. If neither gives a title, the item is dropped.
                    POIInfo currentPOI = new POIInfo();
                    currentPOI.from = location.mCTLatLngType;
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
                        currentPOI.latitude = location.latitude;
                        currentPOI.longitude = location.longitude;
                        currentPOI.title = title;
                        currentPOI.subTitle = subTitle;
                    } else {
                        com.alibaba.fastjson.JSONObject currentAddress = data.getJSONObject("currentAddress");
                        if (currentAddress != null) {
                            currentPOI.latitude = currentAddress.getDoubleValue("lat");
                            currentPOI.longitude = currentAddress.getDoubleValue("lon");
                            currentPOI.placeID = currentAddress.getString("placeId");
                            currentPOI.title = currentAddress.getString("formattedAddress");
                            currentPOI.vicinity = currentAddress.getString("vicinity");
                        }
                    }
                    if (!TextUtils.isEmpty(currentPOI.title)) {
                        poiInfos.add(currentPOI);
                    }

                    // Nearby places follow in response order and null entries are skipped.
                    // fastjson's getDoubleValue yields 0 for a missing lat or lon.
                    JSONArray poiList = data.getJSONArray("poiList");
                    if (poiList != null && poiList.size() > 0) {
                        for (int i = 0; i < poiList.size(); i++) {
                            com.alibaba.fastjson.JSONObject poiJsonObj = poiList.getJSONObject(i);
                            if (poiJsonObj != null) {
                                POIInfo poiInfo = new POIInfo();
                                poiInfo.latitude = poiJsonObj.getDoubleValue("lat");
                                poiInfo.longitude = poiJsonObj.getDoubleValue("lon");
                                poiInfo.placeID = poiJsonObj.getString("placeId");
                                poiInfo.title = poiJsonObj.getString("name");
                                poiInfo.subTitle = poiJsonObj.getString("formattedAddress");
                                poiInfo.url = poiJsonObj.getString("url");
                                poiInfo.vicinity = poiJsonObj.getString("vicinity");
                                poiInfo.from = location.mCTLatLngType;
                                poiInfos.add(poiInfo);
                            }
                        }
                    }

                    //处理分页
                    boolean haveNextPage = data.getBooleanValue("haveNextPage");
                    int baiduPageNo = data.getIntValue("baiduPageNo");
                    // The reported page is advanced by one before it is stored, so page 1 stores
                    // 2. A missing value reads as 0 and stores 1.
                    baiduPageNo++;
                    String googleToken = data.getString("googleNextPageToken");
                    // Whether more results exist depends on the source: COMMON uses haveNextPage,
                    // GPS uses a non-empty googleNextPageToken. This runs before the callback, so
                    // the paging state is already passed on when the caller handles the list.
                    LocationChooseActivity.setServiceTag(keyword, baiduPageNo, googleToken, (haveNextPage && location.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) || (!TextUtils.isEmpty(googleToken) && location.mCTLatLngType == CtripLatLng.CTLatLngType.GPS));

                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, poiInfos, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, message);
                    }
                }
            }
        });
        request.sendAsync();
    }
}
