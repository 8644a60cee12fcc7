/*
 * Builds a list of the installed navigation apps (AutoNavi, Baidu, Google Maps), shows their
 * localized names through a dialog proxy supplied by the caller, and launches the chosen app with
 * a route or single-point URI. One shared instance holds the Context from the latest getInstance
 * call, the language map and proxy from initLanguage, and the current app list. initLanguage must
 * run before popMapNavigationDialog, or no dialog appears. On selection the coordinates are read
 * from the bundles, the matching app is opened, and its tag is saved in private SharedPreferences
 * so it comes first next time.
 */
package ctrip.android.map.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.map.model.CMapModel;
import ctrip.business.map.CtripLatLng;
import ctrip.android.map.model.IBULatLng;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地图导航的工具类
 */
public class MapNavigationUtil {

    /**
     * Preferences file name and the single key under which saveSelectMap stores the last chosen
     * app tag; addLastMapToTop reads the same key.
     */
    private static final String MAP_CACHE_NAME = "MapNavigationUtil";
    private static final String MAP_TAG = "map_type_tag";
    /**
     * Tags stored in preferences and set on each CMapModel; the selection handler compares against
     * them to pick which app to open.
     */
    private static final String BAIDU_MAP_TAG = "baidu";
    private static final String GOOGLE_MAP_TAG = "google";
    private static final String AUTONAVI_MAP_TAG = "autonavi";// 高德地图
    /**
     * Lowest AutoNavi versionCode that openAutoNaviMap accepts; the 0 returned for a missing
     * package is also below it, so a toast shows instead of a launch.
     */
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153;
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_NO = 413d;
    /**
     * Built when the class loads, from FoundationContextHolder's context rather than mContext; the
     * editor is created once and reused by every saveSelectMap call.
     */
    private static final SharedPreferences mapCacheSettings = FoundationContextHolder.getContext().getSharedPreferences(MAP_CACHE_NAME, Context.MODE_PRIVATE);
    private static final SharedPreferences.Editor mapCacheSettingsEditor = mapCacheSettings.edit();
    public static final String PACKAGE_GOOGLE_MAP_NAME = "com.google.android.apps.maps";
    public static final String PACKAGE_BAIDU_MAP_NAME = "com.baidu.BaiduMap";
    public static final String PACKAGE_AUTONAVI_MAP_NAME = "com.autonavi.minimap";//高德地图的包名

    public static final String NAVIGATE_MODE_TRANS = "transit";

    public static final String NAVIGATE_MODE_DRIV = "driving";

    public static final String NAVIGATE_MODE_WALK = "walking";

    private final String NAV_GOOGLE_MAP_NAME = "GoogleMap";
    private final String NAV_GAODE_MAP_NAME = "AMap";
    private final String NAV_BAIDU_MAP_NAME = "BaiduMap";

    /**
     * Values for navType. Only OverseaNav leaves AutoNavi out of the list; any other value is
     * listed like NormalNav, though getStrings shows its empty-list toast only for these two.
     */
    public static int NormalNav = 1; // 通用导航
    public static int OverseaNav = 2; // 海外导航

    /**
     * Localized strings looked up by key; until initLanguage replaces this empty map, app names
     * and toast texts are null.
     */
    private Map<String,String>mLanguageMap = new HashMap<>();
    private  CTMapAlertDialogProxy mCTMapAlertDialogProxy;

    /**
     * Static and replaced by each getInstance call, so install checks, the dialog and every
     * startActivity use the context passed most recently.
     */
    private static Context mContext;

    /**
     * 具体经纬度的参数名称
     */
    public static final String PARAM_LAT_STRING = "mGeoLatStr";

    /**
     * 具体经纬度的参数名称
     */
    public static final String PARAM_LON_STRING = "mGeoLongStr";

    /**
     * 具体经纬度的参数名称
     */
    public static final String PARAM_LAT_STRING_GOOGLE = PARAM_LAT_STRING + "_google";

    /**
     * 具体经纬度的参数名称
     */
    public static final String PARAM_LON_STRING_GOOGLE = PARAM_LON_STRING + "_google";


    /**
     * Rebuilt by initialMapList on each popMapNavigationDialog; its order is the order of names in
     * the dialog, and the selection listener indexes it by dialog position.
     */
    @NonNull private ArrayList<CMapModel> mMapList = new ArrayList<>();

    @NonNull private static MapNavigationUtil instance = new MapNavigationUtil();

    private MapNavigationUtil() {
    }

    /**
     * Returns the installed package's versionCode, or 0 when the package is not found.
     */
    private int getVersionCode(@NonNull Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Removes every dot from versionName and parses the rest, so "4.1.3" becomes 413.0; a missing
     * package or empty name gives 0, and any other non-digit text makes parseDouble throw
     * NumberFormatException.
     */
    private double getVeisonName(@NonNull Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return StringUtil.emptyOrNull(versionName) ? 0 : Double.parseDouble(versionName.replace(".", ""));
    }

    /**
     * Stores the given context in the static field and returns the one shared instance; every
     * later method uses that context, so pass a live one each time.
     */
    @NonNull
    public static MapNavigationUtil getInstance(Context context) {
        mContext = context;
        return instance;
    }

    @Nullable
    private String addLastMapToTop(int navType) {
        String oldMap = mapCacheSettings.getString(MAP_TAG, "");
        if (!StringUtil.emptyOrNull(oldMap)) {
            // 如果用户选择的上次用的百度地图,就把百度地图放到第一个
            if (oldMap.equals(BAIDU_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, PACKAGE_BAIDU_MAP_NAME)) {// 安装了百度地图
                    CMapModel cMapModel = new CMapModel();
                    cMapModel.setName(mLanguageMap.get("key_hotel_map_baidu_name"));
                    cMapModel.setTag(BAIDU_MAP_TAG);
                    mMapList.add(cMapModel);
                }
            } else if (navType != OverseaNav && oldMap.equals(AUTONAVI_MAP_TAG)) {//如果用户选择的上次用高德的地图
                if (DeviceUtil.isAppInstalled(mContext, PACKAGE_AUTONAVI_MAP_NAME)) {// 安装了高德地图
                    CMapModel cMapModel = new CMapModel();
                    cMapModel.setName(mLanguageMap.get("key_hotel_map_gaode_name"));
                    cMapModel.setTag(AUTONAVI_MAP_TAG);
                    mMapList.add(cMapModel);
                }
            } else {
                // 如果用户选择的上次用的谷歌地图
                if (oldMap.equals(GOOGLE_MAP_TAG)) {
                    if (DeviceUtil.isAppInstalled(mContext, PACKAGE_GOOGLE_MAP_NAME)) {// 安装了谷歌地图
                        CMapModel cMapModel = new CMapModel();
                        cMapModel.setName(mLanguageMap.get("key_hotel_map_google_name"));
                        cMapModel.setTag(GOOGLE_MAP_TAG);
                        mMapList.add(cMapModel);
                    }
                }
            }
        }
        return oldMap;
    }

    // 将地图列表对应的名字取出存到数组中, 用于组装显示
    @Nullable
    private String[] getStrings(int navType) {
        // An empty list means none of the supported apps is installed; the toast depends on
        // navType, and null tells the caller to show nothing.
        if (mMapList.size() == 0) {
            if (navType == OverseaNav) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_no_google_map_tip"));
            } else if (navType == NormalNav) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_no_map_tip"));
            }
            return null;
        }
        // Names are copied in list order so that a dialog position maps straight back to the same
        // mMapList index.
        String[] message = new String[mMapList.size()];
        int k = 0;
        for (CMapModel cMapModel : mMapList) {
            message[k] = cMapModel.getName();
            k++;
        }
        if (mContext instanceof Activity) {    // activity已经销毁，则不弹dialog.
            if (((Activity) mContext).isFinishing()) {
                return null;
            }
        }
        return message;
    }

    /**
     * Starts a new list and lets addLastMapToTop place the last choice. It then appends AutoNavi
     * (skipped under OverseaNav), Baidu and Google in that order, leaving out whichever tag was
     * already placed first. Example: stored tag "baidu" with all three installed gives Baidu,
     * AutoNavi, Google under NormalNav, and Baidu, Google under OverseaNav.
     */
    private void initialMapList(int navType) {
        mMapList = new ArrayList<>();
        String oldMap = addLastMapToTop(navType);
        if(navType != OverseaNav) {
            if (DeviceUtil.isAppInstalled(mContext, PACKAGE_AUTONAVI_MAP_NAME)) {// 安装了高德地图
                if (!AUTONAVI_MAP_TAG.equals(oldMap)) {
                    CMapModel cMapModel = new CMapModel();
                    cMapModel.setName(mLanguageMap.get("key_hotel_map_gaode_name"));
                    cMapModel.setTag(AUTONAVI_MAP_TAG);
                    mMapList.add(cMapModel);
                }
            }
        }
     /*
             如果上次选择的是百度地图,会把百度地图放到第一个, 地图列表中就不再加百度地图
          */
        if (DeviceUtil.isAppInstalled(mContext, PACKAGE_BAIDU_MAP_NAME)) {// 安装了百度地图
            if (!BAIDU_MAP_TAG.equals(oldMap)) {
                CMapModel cMapModel = new CMapModel();
                cMapModel.setName(mLanguageMap.get("key_hotel_map_baidu_name"));
                cMapModel.setTag(BAIDU_MAP_TAG);
                mMapList.add(cMapModel);
            }
        }
        /**
         * 如果上次选择的是Google地图,会把Google地图放到第一个, 地图列表中就不再加Google地图
         */
        if (DeviceUtil.isAppInstalled(mContext, PACKAGE_GOOGLE_MAP_NAME)) {// 安装了Google地图
            if (!GOOGLE_MAP_TAG.equals(oldMap)) {
                CMapModel cMapModel = new CMapModel();
                cMapModel.setName(mLanguageMap.get("key_hotel_map_google_name"));
                cMapModel.setTag(GOOGLE_MAP_TAG);
                mMapList.add(cMapModel);
            }
        }
    }

    /**
     * Must be called before popMapNavigationDialog: it supplies the app names and toast texts, and
     * without a proxy the dialog is never shown.
     */
    public void initLanguage(Map<String,String> map, CTMapAlertDialogProxy mCTMapAlertDialogProxy) {
        mLanguageMap = map;
        this.mCTMapAlertDialogProxy = mCTMapAlertDialogProxy;
    }

    /**
     * 地图导航的回调
     */
    public interface OnMapSelectedCallback {
        void selectedMapCallback(final String mapType) ;
    }

    /**
     * 调用系统地图列表的dialog
     *
     * @param mFromCoordsData    起点的经纬度数据
     * @param fromWhere          起点的具体地址
     * @param mDestCoordsData    目的地的经纬度数据
     * @param toWhere            目的地的具体地址
     * @param navigateType       导航类型 ：公交、步行、开车
     * @param cTLatLngType       地理位置类型 ：国测局、百度
     * @param navType       导航地图类型 ：国内是通过通用导航，海外是海外导航
     */
    public void popMapNavigationDialog(@NonNull Bundle mFromCoordsData, @Nullable String fromWhere,@NonNull Bundle mDestCoordsData, @Nullable String toWhere, int navType, CtripLatLng.CTLatLngType cTLatLngType, String navigateType) {
        // The list and names are built before the checks below, so the empty-list toast can appear
        // even when the call then returns for a missing proxy or empty bundles.
        initialMapList(navType);
        final String[] message = getStrings(navType);

        // Stops when there are no names to show, when neither bundle holds any entry, or when
        // initLanguage has not supplied a proxy.
        if (message == null || (mFromCoordsData.size() <= 0 && mDestCoordsData.size() <= 0) || null == mCTMapAlertDialogProxy) {
            return;
        }
        mCTMapAlertDialogProxy.showDialog(mContext, message, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                LogUtil.d("onItemSelected message");
                // The listener reads mMapList when the item is picked, so it must still be the
                // list built for this dialog; the bound check skips positions beyond it.
                if(position < mMapList.size()) {

                    CMapModel mCMapModel = mMapList.get(position);
                    if (BAIDU_MAP_TAG.equals(mCMapModel.getTag())) {
                        // Baidu and AutoNavi read the plain coordinate keys while Google reads the
                        // _google keys; a missing key gives 0.0 from Bundle.getDouble, and any
                        // point GeoUtils.isValidLatLng rejects is passed on as null.
                        IBULatLng fromLatLng = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING), mFromCoordsData.getDouble(PARAM_LON_STRING));
                        IBULatLng toLatLng = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING), mDestCoordsData.getDouble(PARAM_LON_STRING));
                        openBaiduMapProxy(GeoUtils.isValidLatLng(fromLatLng) ? fromLatLng : null, fromWhere, GeoUtils.isValidLatLng(toLatLng) ? toLatLng : null, toWhere,cTLatLngType,navigateType);
                        if (!StringUtil.emptyOrNull(mCMapModel.getTag())) {
                            // The tag is saved after the launch attempt returns, including when
                            // the open method only showed its not-supported toast.
                            saveSelectMap(mCMapModel.getTag());
                        }
                    } else if (GOOGLE_MAP_TAG.equals(mCMapModel.getTag())) {
                        IBULatLng fromLatLng = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING_GOOGLE), mFromCoordsData.getDouble(PARAM_LON_STRING_GOOGLE));
                        IBULatLng toLatLng = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING_GOOGLE), mDestCoordsData.getDouble(PARAM_LON_STRING_GOOGLE));
                        openGoogleMap(GeoUtils.isValidLatLng(fromLatLng) ? fromLatLng : null, fromWhere, GeoUtils.isValidLatLng(toLatLng) ? toLatLng : null, toWhere,navigateType);
                        if (!StringUtil.emptyOrNull(mCMapModel.getTag())) {
                            saveSelectMap(mCMapModel.getTag());
                        }
                    } else if (AUTONAVI_MAP_TAG.equals(mCMapModel.getTag())) {
                        IBULatLng fromLatLng = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING), mFromCoordsData.getDouble(PARAM_LON_STRING));
                        IBULatLng toLatLng = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING), mDestCoordsData.getDouble(PARAM_LON_STRING));
                        openAutoNaviMap(GeoUtils.isValidLatLng(fromLatLng) ? fromLatLng : null, fromWhere, GeoUtils.isValidLatLng(toLatLng) ? toLatLng : null, toWhere,navigateType);
                        if (!StringUtil.emptyOrNull(mCMapModel.getTag())) {
                            saveSelectMap(mCMapModel.getTag());
                        }
                    }

                }

            }
        });
    }

    /**
     * Returns without action when both points are null. Two points give a Google Maps directions
     * URL; one point gives a geo: URI labelled by fromWhere, or by toWhere when fromWhere is
     * empty.
     */
    private void openGoogleMap(@Nullable IBULatLng fromLatLng, @Nullable String fromWhere, @Nullable IBULatLng toLatLng, @Nullable String toWhere, @Nullable String navigateType) {
        if (fromLatLng == null && toLatLng == null) {
            return;
        }

        StringBuilder googleurl = new StringBuilder();
        // Example: from (40, 116) to (39, 117) with navigateType "walking" gives the query
        // saddr=40.0,116.0&daddr=39.0,117.0&directionsmode=walking, since doubles append with a
        // decimal point.
        if (null != fromLatLng && null != toLatLng) {
            //http://maps.google.com/maps?saddr=40,116&daddr=39,117
            googleurl.append("http://maps.google.com/maps?")
                    .append("saddr=").append(fromLatLng.getLatitude()).append(",").append(fromLatLng.getLongitude())
                    .append("&daddr=").append(toLatLng.getLatitude()).append(",").append(toLatLng.getLongitude());
                    if (!StringUtil.emptyOrNull(navigateType)) {
                        googleurl.append(String.format("&directionsmode=%s", navigateType));
                    }
        } else {
            // Exactly one point is non-null here, because the both-null case returned earlier.
            IBULatLng latLng = null != fromLatLng?fromLatLng:toLatLng;
            double latitude = latLng.getLatitude();
            double longitude = latLng.getLongitude();
            //geo:纬度,经度?q=地点名称
            googleurl.append("geo:").append(latitude).append(",").append(longitude);
            if(!StringUtil.emptyOrNull(fromWhere)){
                googleurl.append("?q=").append(fromWhere);
            }else if(!StringUtil.emptyOrNull(toWhere)){
                googleurl.append("?q=").append(toWhere);
            }
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleurl.toString()));
        intent.addFlags(0);
        // The explicit class lets only Google Maps handle the intent; if it cannot be started, the
        // exception is caught and logged, and a not-supported toast is shown.
        intent.setClassName(PACKAGE_GOOGLE_MAP_NAME, "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
        }
    }

    /**
     * Maps the coordinate type to Baidu's coord_type value: COMMON to gcj02, BAIDU to bd09ll, and
     * anything else, null included, to wgs84. Any exception from openBaiduMap is caught and
     * printed here.
     */
    private void openBaiduMapProxy(@Nullable IBULatLng fromLatLng, @Nullable String fromWhere, @Nullable IBULatLng toLatLng, @Nullable String toWhere, CtripLatLng.CTLatLngType cTLatLngType, String navigateType) {
        try {
            String coordTypeString = "";
            if (cTLatLngType == CtripLatLng.CTLatLngType.COMMON) {// 国测局
                coordTypeString = "gcj02";
            } else if (cTLatLngType == CtripLatLng.CTLatLngType.BAIDU) {// 百度
                coordTypeString = "bd09ll";
            } else {// 原始 gps经纬度
                coordTypeString = "wgs84";
            }
            openBaiduMap(fromLatLng, fromWhere, toLatLng, toWhere,coordTypeString,navigateType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBaiduMap(@Nullable IBULatLng fromLatLng, @Nullable String fromWhere, @Nullable IBULatLng toLatLng, @Nullable String toWhere,String coordTypeString,  @Nullable String navigateType) {
        if (fromLatLng == null && toLatLng == null) {
            return;
        }

        Intent intent = null;
        try {
            StringBuilder baiduurl = new StringBuilder();
            // Empty names fall back to the localized start and end labels, and an empty
            // navigateType falls back to driving mode.
            if (null != fromLatLng && null != toLatLng) {
                String fromTitle = fromWhere;
                if (StringUtil.emptyOrNull(fromTitle)) {
                    fromTitle = mLanguageMap.get("key_hotel_map_start_point");
                }
                String toTitle = toWhere;
                if (StringUtil.emptyOrNull(toTitle)) {
                    toTitle = mLanguageMap.get("key_hotel_map_end_point");
                }
                baiduurl.append("intent://map/direction?")
                        .append("origin=latlng:").append(fromLatLng.getLatitude()).append(",").append(fromLatLng.getLongitude())//起点：纬度,经度 可修改为具体参数
                        .append("|name:").append(fromTitle)
                        .append("&destination=latlng:").append(toLatLng.getLatitude()).append(",").append(toLatLng.getLongitude())//终点 可修改为具体参数
                        .append("|name:").append(toTitle)
                        .append(String.format("&mode=%s",  (!StringUtil.emptyOrNull(navigateType) ? navigateType : NAVIGATE_MODE_DRIV) ));

            } else {
                // With a single point, the destination stands in for the missing origin. Only a
                // null fromWhere takes toWhere; an empty one stays, and then no title or content
                // is added.
                if (null == fromLatLng) {
                    fromLatLng = toLatLng;
                }
                if (null == fromWhere) {
                    fromWhere = toWhere;
                }
                //baidumap://map/marker?location=纬度,经度
                if(null != fromLatLng){
                    baiduurl.append("intent://map/marker?location=")
                            .append(fromLatLng.getLatitude()).append(",").append(fromLatLng.getLongitude());//要跳转的地点坐标，纬度,经度
                }
                if(!StringUtil.emptyOrNull(fromWhere)){
                    baiduurl.append("&title=").append(fromWhere)//marker标题。可选参数
                            .append("&content=").append(fromWhere);////点击查看详细消息时的内容，即气泡中单行或多行文字。可选参数。如果location参数包含多个点，则不支持content参数
                }
            }
            if (!StringUtil.emptyOrNull(coordTypeString)) {//坐标类型
                baiduurl.append("&coord_type=")
                        .append(coordTypeString);
            } else {//默认为国测局坐标
                baiduurl.append("&coord_type=")
                        .append("gcj02");
            }
            baiduurl.append("&src=ctrip|ctripWiress")
                    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            LogUtil.d("baidu intentUri" + baiduurl.toString());
            // parseUri reads the #Intent;...;end suffix to set the scheme and package; the
            // new-task flag lets the launch work from a context that is not an Activity.
            intent = Intent.parseUri(baiduurl.toString(), 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
        }
        mContext.startActivity(intent);
    }

    /**
     * Checks the installed AutoNavi versionCode first, then builds an androidamap URI: route for
     * two points, viewMap for one. A failed check or launch ends in the not-supported toast.
     */
    private void openAutoNaviMap(@Nullable IBULatLng fromLatLng, @Nullable String fromWhere, @Nullable IBULatLng toLatLng, @Nullable String toWhere,@Nullable  String navigateType) {
        if (fromLatLng == null && toLatLng == null) {
            return;
        }
        try {
            double versionNo = getVersionCode(mContext,PACKAGE_AUTONAVI_MAP_NAME);
            LogUtil.d("versionNo:"+versionNo);
            if(versionNo < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
                return;
            }
            StringBuilder autoNaviUrl = new StringBuilder();
            // Empty place names fall back to the localized start and end labels, as in
            // openBaiduMap.
            if (null != fromLatLng && null != toLatLng) {
                autoNaviUrl.append("androidamap://route")
                        .append("?sourceApplication=ctrip")
                        .append("&slat=").append((fromLatLng).getLatitude())//起点纬度 可修改为具体参数
                        .append("&slon=").append((fromLatLng).getLongitude())//"起点经度 可修改为具体参数
                        .append("&sname=").append(StringUtil.emptyOrNull(fromWhere)?mLanguageMap.get("key_hotel_map_start_point"):fromWhere)//起点poi 可修改为具体参数
                        .append("&dlat=").append((toLatLng).getLatitude())//"终点纬度 可修改为具体参数
                        .append("&dlon=").append((toLatLng).getLongitude())//"终点经度 可修改为具体参数
                        .append("&dname=").append(StringUtil.emptyOrNull(toWhere)?mLanguageMap.get("key_hotel_map_end_point"):toWhere);//终点poi 可修改为具体参数

        } else {
            autoNaviUrl.append("androidamap://viewMap?sourceApplication=ctrip");
            // Only one point exists here; poiname is added only when that point's own name is
            // non-empty.
            if(null != fromLatLng){
                if(!StringUtil.emptyOrNull(fromWhere)){
                    autoNaviUrl.append("&poiname=").append(fromWhere);
                }
                autoNaviUrl.append("&lat=").append((fromLatLng).getLatitude())//要跳转的地点坐标，纬度,经度
                        .append("&lon=").append((fromLatLng).getLongitude());//要跳转的地点坐标，纬度,经度
            } else {
                if(!StringUtil.emptyOrNull(toWhere)){
                    autoNaviUrl.append("&poiname=").append(toWhere);
                }
                autoNaviUrl.append("&lat=").append((toLatLng).getLatitude())//要跳转的地点坐标，纬度,经度
                    .append("&lon=").append((toLatLng).getLongitude());//要跳转的地点坐标，纬度,经度
            }

        }
            autoNaviUrl.append("&dev=0&m=0");//坐标是否是偏移坐标:默认 0 高德坐标-任意经纬度
            // Route type t defaults to 2, which covers driving and any unknown mode; transit maps
            // to 1 and walking to 4, ignoring case, so "WALKING" gives t=4.
            int autoNaviNavigateType = 2;
            if(!StringUtil.emptyOrNull(navigateType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigateType)) {//公交
                    autoNaviNavigateType = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigateType)) {
                    autoNaviNavigateType = 4;
                }
            }
            autoNaviUrl.append("&t=").append(autoNaviNavigateType);//导航方式
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(autoNaviUrl.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage limits resolution to AutoNavi, so startActivity throws when that app
            // cannot handle the URI, and the catch turns this into a toast.
            intent.setPackage(PACKAGE_AUTONAVI_MAP_NAME);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
        }
    }

    /**
     * 记录上次使用的地图类型
     * @param mapTag
     */
    private void saveSelectMap(String mapTag) {
        // commit writes synchronously, so the next popMapNavigationDialog already sees this tag
        // when ordering the list.
        mapCacheSettingsEditor.putString(MAP_TAG, mapTag);
        mapCacheSettingsEditor.commit();
    }

    /**
     * Receives the index the user picked, in the same order as the names array passed to the
     * proxy.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(int position);
    }


    /**
     * Supplied through initLanguage; the implementation shows mapNames and reports the picked
     * index to the listener.
     */
    public interface CTMapAlertDialogProxy {
        void showDialog(Context context, String[] mapNames, OnItemSelectedListener onItemSelectedListener);
    }
}
