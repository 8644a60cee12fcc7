/*
 * Map and navigation bridge calls for the web page. mapNavigation has
 * MapNavigationUtil.openNavigation navigate to a destination using the requested mapType.
 * showMapNavigation shows MapNavigationUtil's navigation dialog and returns the chosen map.
 * showMap and showMapWithPOIList turn their arguments into a POI array for
 * startMapActivityWithPOIList. Each call parses args as an H5URLCommand, posts its work to
 * mHandler and answers through callBackToH5 with the command's callback tag; H5LocatePlugin
 * reaches the first three of these calls through a shared instance.
 */
package ctrip.android.view.h5v2.plugin;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.business.SimpleMapItemInfo;
import ctrip.business.map.CtripLatLng;
import ctrip.business.map.MapNavigationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5MapPlugin extends H5Plugin {

    public String TAG = "Map_a";

    /**
     * POI列表，格式如下：
     * [
     * {"latitude": xx.xxxxx, "longitude": yyy.yyyyy, "title": "主标题", "subtitle": "副标题", "coordinateType":"gcj02/wgs84"},
     * {"latitude": xx.xxxxx, "longitude": yyy.yyyyy, "title": "主标题", "subtitle": "副标题", "coordinateType": "gcj02/wgs84"}]
     */
    private void startMapActivityWithPOIList(final JSONArray jsonArr) {
        if (jsonArr != null && jsonArr.length() != 0) {
            double centerLatitude = 0.0;
            double centerLongitude = 0.0;

            SimpleMapItemInfo[] poiList = new SimpleMapItemInfo[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                    double latitude = jsonObj.optDouble("latitude", 0);
                    double longitude = jsonObj.optDouble("longitude", 0);
                    // The center is the first entry whose coordinates are not both 0, and it is
                    // fixed after that.
                    if (centerLatitude == 0 && centerLongitude == 0) {
                        centerLatitude = latitude;
                        centerLongitude = longitude;
                    }
                    // This is evaluated for each entry but always against the current center, so
                    // once the center is fixed every later entry uses its classification. Before a
                    // nonzero entry is seen, the check runs on (0, 0).
                    boolean isInternation = CTLocationUtil.isDemosticLocation(new CTCoordinate2D(centerLongitude, centerLatitude, 10)) ? false : true;
                    String title = jsonObj.optString("title", "");
                    String subTitle = jsonObj.optString("subtitle", "");
                    // Only entries without coordinateType get this default: for example, a center
                    // in Paris makes isInternation true and gives "wgs84", while a domestic center
                    // gives "bd09ll".
                    String coordinateType = jsonObj.optString("coordinateType", isInternation ? "wgs84" : "bd09ll");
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
        }
    }

    /**
     * 从某地导航到某地，（调用用户手机地图app的导航功能）
     */
    @JavascriptInterface
    public void mapNavigation(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no arguments, an error callback is sent and navigation is not opened.
                JSONObject argument = cmd.getArgumentsDict();
                if (argument == null) {
                    callBackToH5(cmd.getCallbackTagName(), "NO Arguments", null);
                    return;
                }
                Bundle bundle = new Bundle();
                // Missing coordinates default to 0, and missing titles and mapType default to "".
                Double startLat = argument.optDouble("fromLatitude", 0);
                Double startLon = argument.optDouble("fromLongitude", 0);
                String startName = argument.optString("fromAddressTitle", "");
                String endName = argument.optString("toAddressTitle", "");
                String mapType = argument.optString("mapType", "");
                Double geoLat = argument.optDouble("toLatitude", 0);
                Double geoLon = argument.optDouble("toLongitude", 0);
                // The page's coordinateType, or the "gcj02" default, is kept only for domestic
                // destinations. For a destination such as (48.85, 2.35) isDemosticLocation is
                // false, so "wgs84" is forced whatever the page sent.
                String coordinateType = argument.optString("coordinateType", "gcj02");
                CTCoordinate2D geoCoor = new CTCoordinate2D(geoLon, geoLat);
                if (!CTLocationUtil.isDemosticLocation(geoCoor)) {
                    coordinateType = "wgs84";
                }
                // The destination goes only through the bundle, as Double.toString strings such as
                // "31.23"; the start point is passed as separate string arguments with longitude
                // first.
                bundle.putString("mGeoLongStr", geoLon.toString());
                bundle.putString("mGeoLatStr", geoLat.toString());
                CtripBaseActivity currentActivity = h5Activity;
                // With no activity nothing is opened, but the success callback below is still
                // sent.
                if (currentActivity != null) {
                    MapNavigationUtil.getInstance(currentActivity).openNavigation(mapType, String.valueOf(startLon), String.valueOf(startLat), startName, bundle, endName, coordinateType);
                }
                // The null-payload callback is sent right after openNavigation returns and does
                // not report what the map app did.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    @JavascriptInterface
    public void showMap(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The whole argument object is treated as a single POI, so its latitude,
                // longitude, title, subtitle and coordinateType keys are read directly.
                JSONObject argument = cmd.getArgumentsDict();
                JSONArray mapPoiArr = new JSONArray();
                mapPoiArr.put(argument);
                startMapActivityWithPOIList(mapPoiArr);
                // The success callback is sent whatever startMapActivityWithPOIList did with the
                // entry.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    @JavascriptInterface
    public void showMapNavigation(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        // Unlike the other methods here, the arguments are read on the bridge thread. If there are
        // none, the first optDouble inside run throws and is printed, and the page gets no
        // callback.
        JSONObject argument = cmd.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // optDouble without a fallback gives NaN for missing coordinates, and these
                    // end up as "NaN" strings in the bundle and arguments.
                    double fromLatitude = argument.optDouble("fromLatitude");
                    double fromLongitude = argument.optDouble("fromLongitude");
                    String fromAddressTitle = argument.optString("fromAddressTitle", "");
                    double toLatitude = argument.optDouble("toLatitude");
                    double toLongitude = argument.optDouble("toLongitude");
                    String toAddressTitle = argument.optString("toAddressTitle", "");
                    String coordinateType = argument.optString("coordinateType", "gcj02");
                    // optString only applies its fallback to missing keys, so this line also turns
                    // an explicit empty string into "gcj02"; the same is done for navigateMode.
                    coordinateType = TextUtils.isEmpty(coordinateType) ? "gcj02" : coordinateType;
                    String navigateMode = argument.optString("navigateMode", "driving");
                    navigateMode = TextUtils.isEmpty(navigateMode) ? "driving" : navigateMode;

                    // navType becomes OverseaNav when CTLocationUtil places the destination in
                    // Taiwan or overseas. If that check throws, navType stays NormalNav.
                    int navType = MapNavigationUtil.NormalNav;
                    try {
                        CTCoordinate2D coordinate = new CTCoordinate2D(toLongitude, toLatitude, 10);
                        if (CTLocationUtil.isTaiwanLocation(coordinate) || CTLocationUtil.isOverseaLocation(coordinate)) {
                            navType = MapNavigationUtil.OverseaNav;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    // The same destination values are put under both the plain keys and the
                    // "_google" keys.
                    bundle.putString("mGeoLatStr", String.valueOf(toLatitude));
                    bundle.putString("mGeoLongStr", String.valueOf(toLongitude));
                    bundle.putString("mGeoLatStr_google", String.valueOf(toLatitude));
                    bundle.putString("mGeoLongStr_google", String.valueOf(toLongitude));
                    // Longitude is passed before latitude. Only exactly "gcj02" maps to
                    // CTLatLngType.COMMON; any other value, such as "wgs84" or "bd09ll", maps to
                    // GPS.
                    MapNavigationUtil.getInstance(h5Activity).popMapNavigationDialog(String.valueOf(fromLongitude),
                            String.valueOf(fromLatitude), fromAddressTitle, bundle, toAddressTitle, navType,
                            coordinateType.equals("gcj02") ? CtripLatLng.CTLatLngType.COMMON : CtripLatLng.CTLatLngType.GPS,
                            navigateMode, new MapNavigationUtil.OnMapSelectedCallback() {
                                @Override
                                public void selectedMapCallback(String selectedMap) {

                                    // A null selection sends no callback, so the page only hears
                                    // back when a map name is returned.
                                    if (selectedMap == null) {
                                        return;
                                    }
                                    try {
                                        final JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("selectMap", selectedMap);
                                        callBackToH5(cmd.getCallbackTagName(), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void showMapWithPOIList(String args) {
        writeLog(args);
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argument = cmd.getArgumentsDict();
                JSONArray poiList = null;
                // Arguments must be a non-empty object holding a JSONArray under "poiList".
                // getJSONArray throws when the key is missing or not an array, and poiList then
                // stays null.
                if (argument != null && argument.length() > 0) {
                    try {
                        poiList = argument.getJSONArray("poiList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing, non-array or empty list gets the "NO POI List" error callback.
                // Otherwise the list is handled and a success callback with no payload follows.
                if (poiList == null || poiList.length() == 0) {
                    callBackToH5(cmd.getCallbackTagName(), "NO POI List", null);
                } else {
                    startMapActivityWithPOIList(poiList);
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });

    }

}
