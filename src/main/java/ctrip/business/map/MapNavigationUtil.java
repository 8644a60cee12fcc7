package ctrip.business.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CTMapConfig;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.android.map.model.MapModel;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.CtripAlertDialog;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.map.util.GoogleMapTipsDialog;
import ctrip.business.map.CtripLatLng.CTLatLngType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部唤醒地图获取路线
 *
 */
public class MapNavigationUtil {

    /**
     * Display names shown as the chooser items; the matching *_TAG values are what the switch
     * statements compare and what is saved as the last choice.
     */
    private static final String TENCENT_MAP_NAME = "腾讯地图";
    private static final String AUTONAVI_MAP_NAME = "高德地图";
    private static final String AUTONAVI_MAP_TAG = "autonavi";
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_NO = 413;
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153;
    private static final String BAIDU_MAP_NAME = "百度地图";
    private static final String BAIDU_MAP_TAG = "baidu";
    private static final String GOOGLE_MAP_NAME = "Google Maps";
    private static final String GOOGLE_MAP_TAG = "google";
    private static final String TENCENT_MAP_TAG = "tencent";
    /**
     * SharedPreferences key under which saveSelectMap stores the tag of the last app opened and
     * addLastMapToTop reads it back.
     */
    private static final String MAP_TAG = "map_type_tag";

    /**
     * 地图选择缓存名称
     */
    private static final String MAP_CACHE_NAME = "MapNavigationUtil";
    /**
     * Static and overwritten by every getInstance call, so package checks, dialogs, toasts and
     * launches all use whichever context was passed most recently.
     */
    private static Context mContext;
    /**
     * Eagerly created single instance; its instance fields therefore hold state shared by all
     * callers between a dialog being shown and an item being picked.
     */
    private static MapNavigationUtil instance = new MapNavigationUtil();
    /**
     * Installed apps in chooser order, rebuilt by driverMapList for every dialog and read by
     * position in the item listeners, so the dialog's text array and this list must stay in the
     * same order.
     */
    private ArrayList<MapModel> mMapList = new ArrayList<>();
    /**
     * Business-type values, 1 for domestic and 2 for overseas; getStrings uses them to choose
     * which no-app toast to show.
     */
    public static int NormalNav = 1;
    public static int OverseaNav = 2;
    /**
     * Set by popMapNavigationDialogV2; openBaiduMap and openAutoNaviMap also consult it to decide
     * whether to leave the origin out, so a model left from an earlier V2 call affects the other
     * entry points too.
     */
    private MapNavigationModel mMapNavigationModel;
    /**
     * Opened once when the class loads, using FoundationContextHolder's context, so that holder
     * must be set up before this class is first touched.
     */
    private static final SharedPreferences mapCacheSettings = FoundationContextHolder.getContext().getSharedPreferences(MAP_CACHE_NAME,
            Context.MODE_PRIVATE);
    /**
     * One editor shared by every saveSelectMap call.
     */
    private static final SharedPreferences.Editor mapCacheSettingsEditor = mapCacheSettings.edit();

    private MapNavigationUtil() {
    }

    /**
     * Destination bundle for the older entry points and openNavigation: mGeoLongStr/mGeoLatStr
     * feed Baidu, AMap and Tencent, while the dialog flows read
     * mGeoLongStr_google/mGeoLatStr_google for Google.
     */
    private Bundle mCoordsData;

    /**
     * 对外暴露的活动唤起地图的方法
     *
     * @param longitude   经度
     * @param latitude    纬度
     * @param fromName    起点名称
     * @param coordsData  终点坐标
     * @param toName      终点名称
     */
    @Deprecated
    public void popMapNavigationDialog(String longitude, String latitude, String fromName, Bundle coordsData, String toName) {
        // Starts as domestic; only a parsable Google-keyed destination in the bundle can switch it
        // to overseas.
        int businessType = NormalNav;
        if (coordsData != null && coordsData.size() > 0) {
            try {
                // Double.valueOf throws on a missing key (null) or non-numeric text, which lands
                // in the catch and keeps the domestic type.
                double mOversea_getGeoLong = Double.valueOf(coordsData.getString("mGeoLongStr_google"));
                double mOversea_getGeoLat = Double.valueOf(coordsData.getString("mGeoLatStr_google"));
                CTCoordinate2D coordinate2D = new CTCoordinate2D(mOversea_getGeoLong, mOversea_getGeoLat, 10);
                // Taiwan is grouped with overseas, so either check returning true selects
                // OverseaNav.
                boolean isOversea = CTLocationUtil.isTaiwanLocation(coordinate2D) || CTLocationUtil.isOverseaLocation(coordinate2D);
                businessType = isOversea ? OverseaNav : NormalNav;
            } catch (Exception e) {
                e.printStackTrace();
                businessType = NormalNav;
            }
        }
        popMapNavigationDialog(longitude, latitude, fromName, coordsData, toName, businessType);
    }

    /**
     * @param longitude    起点经度
     * @param latitude     起点纬度
     * @param fromName     起点名称
     * @param bundle       终点坐标信息
     * @param toName       终点名称
     * @param businessType 业务类型->1国内POI导航 2境外POI导航
     */
    @Deprecated
    public void popMapNavigationDialog(String longitude, String latitude, String fromName, Bundle bundle, String toName, int businessType) {
        // Stored in the shared field because the listener created in navigationHandle reads the
        // destination from mCoordsData when an item is picked, not from a parameter.
        this.mCoordsData = bundle;
        navigationHandle(longitude, latitude, fromName, toName, businessType, null);
    }

    /**
     * 用新方法--导航
     *
     * @param longitude    起点经度
     * @param latitude     起点纬度
     * @param fromName     起点名称
     * @param bundle       终点坐标信息
     * @param toName       终点名称
     * @param businessType 业务类型->1国内POI导航 2境外POI导航
     */
    @Deprecated
    public void popMapNavigationDialog(String longitude, String latitude, String fromName, Bundle bundle, String toName, int businessType,
                                       CtripLatLng.CTLatLngType coordinateType) {
        // Passes an empty navigation type and no callback, so the open* methods fall back to their
        // own defaults (Baidu uses driving, AMap sends t=2).
        popMapNavigationDialog(longitude, latitude, fromName, bundle, toName, businessType, coordinateType, "", null);
    }

    /**
     * 地图选取
     *
     * @param longitude    起点经度
     * @param latitude     起点纬度
     * @param fromName     起点名称
     * @param bundle       终点坐标信息
     * @param toName       终点名称
     * @param businessType 业务类型->1国内POI导航 2境外POI导航
     * @param coordinateType 起点经度纬度 对应的 CTLatLngType 地图坐标类型
     * @param navigationType 驾驶类型常量 |  NAVIGATE_MODE_TRANS 公交  NAVIGATE_MODE_DRIV 驾车 NAVIGATE_MODE_WALK 步行
     */
    @Deprecated
    public void popMapNavigationDialog(String longitude, String latitude, String fromName, Bundle bundle, String toName, int businessType,
                                       CtripLatLng.CTLatLngType coordinateType, String navigationType, OnMapSelectedCallback callback) {
        // Must be assigned before navigationHandle runs, since the dialog listener it creates
        // looks up the destination keys in this bundle later.
        this.mCoordsData = bundle;
        navigationHandle(longitude, latitude, fromName, toName, businessType, coordinateType, navigationType, callback);
    }

    /**
     * 地图选取(新)
     */
    public void popMapNavigationDialogV2(@NonNull MapNavigationModel model, @Nullable OnMapSelectedCallback callback) {
        // Only reports problems in development packages; it never alters the model or stops the
        // flow.
        checkNavigationModel(model);

        // Kept in a field so the item listener, the Google tips dialog and
        // openBaiduMap/openAutoNaviMap can read it after this method returns.
        mMapNavigationModel = model;

        // Must run before getStrings, which turns the freshly built mMapList into the dialog
        // items.
        driverMapList();

        // Null means either no supported app is installed (a toast has been shown) or the context
        // is a finishing Activity; in both cases no dialog appears and the callback is not called.
        String[] mList = getStrings(mMapNavigationModel.getBusinessType().getValue());
        if (mList == null) {
            return;
        }
        CtripAlertDialog.showAlert(mContext, null, mList, null, new CtripAlertDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                LogUtil.d("onItemSelected message");
                // Positions past the end of mMapList are treated as cancel and go to the else
                // branch, which logs a cancel trace and sends an empty name to the callback.
                if (position < mMapList.size()) {
                    // Trace parameters shared by every branch; each case adds its own maptype
                    // before logging the click.
                    Map<String, String> map = new HashMap<>();
                    map.put("system", "android");
                    map.put("appid", CTMapConfig.getAppID());
                    final MapModel mapModel = mMapList.get(position);

                    switch (mapModel.getTag()) {
                        case TENCENT_MAP_TAG:
                            map.put("maptype", "Tencent");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", map);

                            // Coordinates become strings by concatenation and the model's
                            // coordinate type by String.valueOf, for the eight-argument Tencent
                            // overload that parses and converts them.
                            openTenCentGuideMap("" + mMapNavigationModel.getFromLongitude(),
                                    "" + mMapNavigationModel.getFromLatitude(),
                                    mMapNavigationModel.getFromWhere(),
                                    "" + mMapNavigationModel.getToLongitude(),
                                    "" + mMapNavigationModel.getToLatitude(),
                                    mMapNavigationModel.getToWhere(),
                                    String.valueOf(mMapNavigationModel.getCoordinateType()),
                                    mMapNavigationModel.getNavigationType());
                            // The tag is saved whether or not the launch succeeded, since the
                            // open* methods handle their own failures and return normally.
                            saveSelectMap(mapModel.getTag());

                            if (callback != null) {
                                callback.selectedMapCallback(NAV_TENCENT_MAP_NAME);
                            }
                            break;
                        // AMap goes through the eight-argument openAutoNaviMap, which converts
                        // both points for the Gaode type and checks the installed version before
                        // launching.
                        case AUTONAVI_MAP_TAG:
                            map.put("maptype", "Gaode");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", map);

                            // 调用高德地图
                            openAutoNaviMap("" + mMapNavigationModel.getFromLongitude(),
                                    "" + mMapNavigationModel.getFromLatitude(),
                                    mMapNavigationModel.getFromWhere(),
                                    "" + mMapNavigationModel.getToLongitude(),
                                    "" + mMapNavigationModel.getToLatitude(),
                                    mMapNavigationModel.getToWhere(),
                                    String.valueOf(mMapNavigationModel.getCoordinateType()),
                                    mMapNavigationModel.getNavigationType());
                            saveSelectMap(mapModel.getTag());

                            if (callback != null) {
                                callback.selectedMapCallback(NAV_GAODE_MAP_NAME);
                            }
                            break;
                        // Baidu receives the CTLatLngType itself; openBaiduMapProxy turns it into
                        // the coord_type text placed in the Baidu URI.
                        case BAIDU_MAP_TAG:
                            map.put("maptype", "Baidu");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", map);


                            // 调用百度地图
                            openBaiduMapProxy("" + mMapNavigationModel.getFromLongitude(),
                                    "" + mMapNavigationModel.getFromLatitude(),
                                    mMapNavigationModel.getFromWhere(),
                                    "" + mMapNavigationModel.getToLongitude(),
                                    "" + mMapNavigationModel.getToLatitude(),
                                    mMapNavigationModel.getToWhere(),
                                    mMapNavigationModel.getCoordinateType(),
                                    mMapNavigationModel.getNavigationType());

                            saveSelectMap(mapModel.getTag());

                            if (callback != null) {
                                callback.selectedMapCallback(NAV_BAIDU_MAP_NAME);
                            }
                            break;
                        // Google goes through a tips dialog first; nothing is launched, saved or
                        // reported until the user confirms.
                        case GOOGLE_MAP_TAG:
                            map.put("maptype", "Google");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", map);

                            new GoogleMapTipsDialog(mContext, new GoogleMapTipsDialog.DialogClickCallback() {
                                @Override
                                public void onNegtiveBtnClick() {
                                    // Cancelling the tips reopens the whole chooser with the same
                                    // model and callback, which rebuilds the app list and re-runs
                                    // the model check.
                                    popMapNavigationDialogV2(mMapNavigationModel, callback);
                                }

                                @Override
                                public void onPositiveBtnClick() {
                                    openGoogleMap("" + mMapNavigationModel.getFromLongitude(),
                                            "" + mMapNavigationModel.getFromLatitude(),
                                            mMapNavigationModel.getFromWhere(),
                                            "" + mMapNavigationModel.getToLongitude(),
                                            "" + mMapNavigationModel.getToLatitude(),
                                            mMapNavigationModel.getToWhere(),
                                            String.valueOf(mMapNavigationModel.getCoordinateType()),
                                            mMapNavigationModel.getNavigationType());
                                    saveSelectMap(mapModel.getTag());
                                    if (callback != null) {
                                        callback.selectedMapCallback(NAV_GOOGLE_MAP_NAME);
                                    }
                                }
                            }).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("system", "android");
                    map.put("appid", CTMapConfig.getAppID());
                    UBTLogUtil.logTrace("c_thirdmap_cancel_click", map);

                    if (callback != null) {
                        callback.selectedMapCallback("");
                    }
                }
            }
        });

        // After the chooser is shown, logs which apps were offered as a comma-separated list, e.g.
        // Baidu then Google gives Baidu,Google; the switch names only Google, Baidu and Gaode.
        Map<String, String> map = new HashMap<>();
        map.put("system", "android");
        map.put("appid", CTMapConfig.getAppID());
        StringBuilder mapTypes = new StringBuilder();
        if (!mMapList.isEmpty()) {
            for (MapModel mapModel : mMapList) {
                if (!StringUtil.isEmpty(mapTypes.toString())) {
                    mapTypes.append(",");
                }
                switch (mapModel.getTag()) {
                    case GOOGLE_MAP_TAG:
                        mapTypes.append("Google");
                        break;
                    case BAIDU_MAP_TAG:
                        mapTypes.append("Baidu");
                        break;
                    case AUTONAVI_MAP_TAG:
                        mapTypes.append("Gaode");
                        break;
                }
            }
        }
        map.put("maptype", mapTypes.toString());
        UBTLogUtil.logTrace("o_map_awake", map);
    }

    /**
     * 入口函数，获取单例对象，传入context
     */
    public static MapNavigationUtil getInstance(Context context) {
        // Replaces the shared context on every call; the returned object is always the same
        // instance.
        mContext = context;
        return instance;
    }

    /**
     * 初始化地图列表
     */
    private void driverMapList() {
        // A new list each time, so a List handed out earlier by getSupportedMap is not changed by
        // this rebuild.
        mMapList = new ArrayList<>();
        //获取上次选择的地图名称

        String lastMapTag = addLastMapToTop();

        if (lastMapTag == null) {
            return;
        }

        // addLastMapToTop has already put the saved app first if it is installed; these checks
        // append the remaining installed apps in the fixed order Tencent, AMap, Baidu, Google and
        // skip the saved tag so it is not listed twice. Example: saved tag baidu with Baidu and
        // Tencent installed gives [Baidu, Tencent].
        if (DeviceUtil.isAppInstalled(mContext, "com.tencent.map") && !lastMapTag.equals(TENCENT_MAP_TAG)) {
            MapModel map = new MapModel();
            map.setName(TENCENT_MAP_NAME);
            map.setTag(TENCENT_MAP_TAG);
            mMapList.add(map);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap") && !lastMapTag.equals(AUTONAVI_MAP_TAG)) {
            MapModel map2 = new MapModel();
            map2.setName(AUTONAVI_MAP_NAME);
            map2.setTag(AUTONAVI_MAP_TAG);
            mMapList.add(map2);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap") && !lastMapTag.equals(BAIDU_MAP_TAG)) {
            MapModel map3 = new MapModel();
            map3.setName(BAIDU_MAP_NAME);
            map3.setTag(BAIDU_MAP_TAG);
            mMapList.add(map3);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps") && !lastMapTag.equals(GOOGLE_MAP_TAG)) {
            MapModel map4 = new MapModel();
            map4.setName(GOOGLE_MAP_NAME);
            map4.setTag(GOOGLE_MAP_TAG);
            mMapList.add(map4);
        }
    }

    /**
     * 获取展示列表
     *
     * @param businessType 型->1国内POI导航 2境外POI导航
     */
    @Nullable
    private String[] getStrings(int businessType) {
        // Empty list: shows a toast chosen by business type (OverseaNav the no-Google-map text,
        // NormalNav the general one, any other value none) and returns null.
        if (mMapList.size() == 0) {
            if (businessType == OverseaNav) {
                CommonUtil.showToast(mContext.getString(R.string.no_google_map_tip));
            } else if (businessType == NormalNav) {
                CommonUtil.showToast(mContext.getString(R.string.no_map_tip));
            }
            return null;
        }
        // Names are copied in list order, so dialog position i maps back to mMapList.get(i).
        String[] mList = new String[mMapList.size()];
        int j = 0;
        for (MapModel mapModel : mMapList) {
            mList[j] = mapModel.getName();
            j++;
        }

        // Checked after building the names; a finishing Activity returns null so no dialog is
        // shown on it.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return null;
        }
        return mList;
    }

    /**
     * @param longitude    起点经度
     * @param latitude     起点纬度
     * @param fromName     起点名称
     * @param toName       终点名称
     * @param businessType 业务类型->1国内POI导航 2境外POI导航
     * @param navigationType 驾驶类型常量 |  NAVIGATE_MODE_TRANS 公交  NAVIGATE_MODE_DRIV 驾车 NAVIGATE_MODE_WALK 步行
     * @see #navigationHandle(String, String, String, String, int, CTLatLngType, String, OnMapSelectedCallback)
     */
    private void navigationHandle(final String longitude, final String latitude, final String fromName, final String toName, final int businessType, final String navigationType) {
        // Older flow without callback: every branch needs a non-empty mCoordsData, nothing is
        // reported back, and a position outside the list does nothing.
        driverMapList();

        String[] mList = getStrings(businessType);
        if (mList == null) {
            return;
        }
        CtripAlertDialog.showAlert(mContext, null, mList, null, new CtripAlertDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                LogUtil.d("onItemSelected message");
                if (position < mMapList.size()) {
                    final MapModel mapModel = mMapList.get(position);
                    if (mapModel.getTag().equals(BAIDU_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            // Uses the seven-argument openBaiduMap, which always sends
                            // coord_type=gcj02 and performs no coordinate conversion.
                            openBaiduMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                    mCoordsData.getString("mGeoLatStr"), toName, navigationType);
                            saveSelectMap(mapModel.getTag());
                        }
                    } else if (mapModel.getTag().equals(GOOGLE_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            new GoogleMapTipsDialog(mContext, new GoogleMapTipsDialog.DialogClickCallback() {
                                @Override
                                public void onNegtiveBtnClick() {
                                    // Cancelling the tips dialog reshows the chooser with the same
                                    // arguments; mCoordsData still holds the bundle stored
                                    // earlier.
                                    navigationHandle(longitude, latitude, fromName, toName, businessType, navigationType);
                                }

                                @Override
                                public void onPositiveBtnClick() {
                                    // Google is the only app that reads the _google keys, here
                                    // through the overload that puts the raw strings into the URL.
                                    openGoogleMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr_google"),
                                            mCoordsData.getString("mGeoLatStr_google"), toName, navigationType);
                                    saveSelectMap(mapModel.getTag());
                                }
                            }).show();
                        }
                    } else if (mapModel.getTag().equals(AUTONAVI_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            openAutoNaviMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                    mCoordsData.getString("mGeoLatStr"), toName, navigationType);
                            saveSelectMap(mapModel.getTag());
                        }
                    } else if (TENCENT_MAP_TAG.equals(mapModel.getTag()) && mCoordsData != null && mCoordsData.size() > 0) {
                        openTenCentGuideMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                mCoordsData.getString("mGeoLatStr"), toName, navigationType);
                        saveSelectMap(mapModel.getTag());
                    }
                }
            }
        });
    }

    /**
     * 通过三方地图选择的起始点进行跳转导航
     *
     * @param longitude      起点经度
     * @param latitude       起点地理
     * @param fromName       起点名称
     * @param toName         目标地理名称（用于展示）
     * @param businessType   业务类型->1国内POI导航 2境外POI导航
     * @param coordinateType 起点经度纬度 对应的 CTLatLngType 地图坐标类型
     * @param navigationType 导航类型 常量 |  NAVIGATE_MODE_TRANS 公交  NAVIGATE_MODE_DRIV 驾车 NAVIGATE_MODE_WALK 步行
     */
    private void navigationHandle(final String longitude,
                                  final String latitude,
                                  final String fromName,
                                  final String toName,
                                  final int businessType,
                                  final CTLatLngType coordinateType,
                                  final String navigationType,
                                  final OnMapSelectedCallback callback) {
        // Same flow as the older overload plus a coordinate type and a callback; each branch that
        // launches reports an app name, and a position past the list reports an empty name.
        driverMapList();

        String[] mList = getStrings(businessType);
        if (mList == null) {
            return;
        }
        CtripAlertDialog.showAlert(mContext, null, mList, null, new CtripAlertDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                LogUtil.d("onItemSelected message");
                if (position < mMapList.size()) {
                    final MapModel mapModel = mMapList.get(position);
                    if (mapModel.getTag().equals(BAIDU_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            // Baidu gets the CTLatLngType directly; the other apps get its text
                            // form from parseStrFromLatlngType, e.g. BAIDU becomes bd09ll.
                            openBaiduMapProxy(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                    mCoordsData.getString("mGeoLatStr"), toName, coordinateType, navigationType);
                            saveSelectMap(mapModel.getTag());
                            if (callback != null) {
                                callback.selectedMapCallback(NAV_BAIDU_MAP_NAME);
                            }
                        }
                    } else if (mapModel.getTag().equals(GOOGLE_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            new GoogleMapTipsDialog(mContext, new GoogleMapTipsDialog.DialogClickCallback() {
                                @Override
                                public void onNegtiveBtnClick() {
                                    navigationHandle(longitude, latitude, fromName, toName, businessType, coordinateType, navigationType, callback);
                                }

                                @Override
                                public void onPositiveBtnClick() {
                                    openGoogleMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr_google"),
                                            mCoordsData.getString("mGeoLatStr_google"), toName, parseStrFromLatlngType(coordinateType), navigationType);
                                    saveSelectMap(mapModel.getTag());

                                    if (callback != null) {
                                        callback.selectedMapCallback(NAV_GOOGLE_MAP_NAME);
                                    }
                                }
                            }).show();
                        }
                    } else if (mapModel.getTag().equals(AUTONAVI_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            openAutoNaviMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                    mCoordsData.getString("mGeoLatStr"), toName, parseStrFromLatlngType(coordinateType),
                                    navigationType);
                            saveSelectMap(mapModel.getTag());

                            if (callback != null) {
                                callback.selectedMapCallback(NAV_GAODE_MAP_NAME);
                            }
                        }
                    } else if (mapModel.getTag().equals(TENCENT_MAP_TAG)) {
                        if (mCoordsData != null && mCoordsData.size() > 0) {
                            openTenCentGuideMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                                    mCoordsData.getString("mGeoLatStr"), toName, parseStrFromLatlngType(coordinateType),
                                    navigationType);
                            saveSelectMap(mapModel.getTag());
                            if (callback != null) {
                                callback.selectedMapCallback(TENCENT_MAP_NAME);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.selectedMapCallback("");
                    }
                }
            }
        });
    }

    /**
     * commit writes synchronously on the calling thread; the stored tag is what addLastMapToTop
     * matches on the next dialog.
     */
    private void saveSelectMap(String mapName) {
        mapCacheSettingsEditor.putString(MAP_TAG, mapName);
        mapCacheSettingsEditor.commit();
    }

    /**
     * 添加上次选择的地图到地图列表
     */
    private String addLastMapToTop() {

        // When nothing has been saved yet, none of the branches below matches, nothing is added
        // first and no app is excluded later.
        String lastMapTag = mapCacheSettings.getString(MAP_TAG, "");
        if (!StringUtil.emptyOrNull(lastMapTag)) {
            // The saved app is added only if it is still installed; otherwise it is simply absent,
            // since driverMapList's own checks also require installation.
            if (lastMapTag.equals(BAIDU_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
                    MapModel map = new MapModel();
                    map.setName(BAIDU_MAP_NAME);
                    map.setTag(BAIDU_MAP_TAG);
                    mMapList.add(map);
                }
            } else if (lastMapTag.equals(AUTONAVI_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap")) {
                    MapModel map = new MapModel();
                    map.setName(AUTONAVI_MAP_NAME);
                    map.setTag(AUTONAVI_MAP_TAG);
                    mMapList.add(map);
                }
            } else if (lastMapTag.equals(GOOGLE_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps")) {
                    MapModel map = new MapModel();
                    map.setName(GOOGLE_MAP_NAME);
                    map.setTag(GOOGLE_MAP_TAG);
                    mMapList.add(map);
                }
            } else if (lastMapTag.equals(TENCENT_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.tencent.map")) {
                    MapModel map = new MapModel();
                    map.setName(TENCENT_MAP_NAME);
                    map.setTag(TENCENT_MAP_TAG);
                    mMapList.add(map);
                }
            }
        }
        // Returns the saved tag whether or not its app was added, for driverMapList to use as the
        // exclusion.
        return lastMapTag;
    }

    /**
     * 打开百度地图
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param navigationType 导航类型
     */
    private void openBaiduMap(String longitude, String latitude, String fromName, String toLongitude,
                              String toLatitude, String toName, String navigationType) {
        // Builds an intent: URI whose part after #Intent; sets the scheme and target package, so
        // Intent.getIntent yields an intent aimed at the Baidu app. Example: start 31.2,121.4 and
        // destination 39.9,116.4 with no names or mode give origin=latlng:31.2,121.4 with the
        // default start label, destination=latlng:39.9,116.4 with the default end label,
        // mode=driving and coord_type=gcj02.
        Intent intent = null;
        try {

            StringBuffer baiduUrl = new StringBuffer();
            baiduUrl.append("intent://map/direction?origin=latlng:");
            // Latitude comes before longitude in the latlng values, the reverse of the parameter
            // order.
            baiduUrl.append(latitude + "," + longitude);
            if (!TextUtils.isEmpty(fromName)) {
                baiduUrl.append("|name:" + fromName);
            } else {
                baiduUrl.append("|name:起点");
            }
            baiduUrl.append("&destination=");
            baiduUrl.append("latlng:");
            baiduUrl.append(toLatitude + "," + toLongitude);
            if (!TextUtils.isEmpty(toName)) {
                baiduUrl.append("|name:" + toName);
            } else {
                baiduUrl.append("|name:终点");
            }

            // An empty or null mode falls back to driving.
            navigationType = TextUtils.isEmpty(navigationType) ? NAVIGATE_MODE_DRIV : navigationType;
            baiduUrl.append(String.format("&mode=%s", navigationType));
            baiduUrl.append("&coord_type=gcj02");
            baiduUrl.append("&src=ctrip|ctripWiress#Intent;");
            baiduUrl.append("scheme=bdapp;package=com.baidu.BaiduMap;end");

            LogUtil.d("baidu intentUri" + baiduUrl.toString());
            intent = Intent.getIntent(baiduUrl.toString());
            // NEW_TASK lets the launch work from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
        mContext.startActivity(intent);
    }

    /**
     * 打开百度地图
     *
     * @param longitude   起点经度
     * @param latitude    起点纬度
     * @param fromName    起点名称
     * @param toLongitude 终点经度
     * @param toLatitude  终点纬度
     * @param toName      终点名称
     * @param navigationType 导航类型
     */
    private void openBaiduMap(String longitude, String latitude, String fromName, String toLongitude,
                              String toLatitude, String toName, String coordinateType, String navigationType) {
        // Differs from the seven-argument version in two ways: the origin is left out when the
        // model asks to start from the user's location, and coord_type comes from the argument,
        // with gcj02 used only when it is empty.
        Intent intent = null;
        try {

            StringBuffer baiduUrl = new StringBuffer();
            baiduUrl.append("intent://map/direction?");

            if (TextUtils.isEmpty(fromName)) {
                fromName = "起点";
            }

            // With isNavigateFromUserLocation the URI continues directly with destination= and no
            // origin is sent.
            if (mMapNavigationModel != null && mMapNavigationModel.isNavigateFromUserLocation()) {
                baiduUrl.append("destination=");
            } else {
                baiduUrl.append("origin=latlng:");
                baiduUrl.append(latitude + "," + longitude);
                baiduUrl.append("|name:" + fromName);
                baiduUrl.append("&destination=");

            }

            // If either destination coordinate is empty, only the |name: part follows
            // destination=.
            if (!StringUtil.emptyOrNull(toLatitude) && !StringUtil.emptyOrNull(toLongitude)) {
                baiduUrl.append("latlng:");
                baiduUrl.append(toLatitude + "," + toLongitude);
            }
            if (!TextUtils.isEmpty(toName)) {
                baiduUrl.append("|name:" + toName);
            } else {
                baiduUrl.append("|name:终点");
            }

            navigationType = TextUtils.isEmpty(navigationType) ? NAVIGATE_MODE_DRIV : navigationType;
            baiduUrl.append(String.format("&mode=%s", navigationType));

            if (!StringUtil.emptyOrNull(coordinateType)) {
                baiduUrl.append("&coord_type=" + coordinateType);
            } else {
                baiduUrl.append("&coord_type=gcj02");
            }
            baiduUrl.append("&src=ctrip|ctripWiress#Intent;");
            baiduUrl.append("scheme=bdapp;package=com.baidu.BaiduMap;end");

            LogUtil.d("baidu intentUri" + baiduUrl.toString());
            intent = Intent.getIntent(baiduUrl.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
        mContext.startActivity(intent);
    }

    /**
     * 百度地图代理类
     */
    private void openBaiduMapProxy(String longitude, String latitude, String fromName, String toLongitude,
                                   String toLatitude, String toName, CTLatLngType ctLatLngType, String navigationType) {
        try {
            // Maps COMMON to gcj02, BAIDU to bd09ll and anything else, including GPS and null, to
            // wgs84.
            String coordinateType = ctLatLngType == CTLatLngType.COMMON ? "gcj02"
                    : ctLatLngType == CTLatLngType.BAIDU ? "bd09ll" : "wgs84";

            openBaiduMap(longitude, latitude, fromName, toLongitude, toLatitude, toName, coordinateType, navigationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开google地图
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param navigationType 导航类型
     */
    private void openGoogleMap(String longitude, String latitude, String fromName, String toLongitude,
                               String toLatitude, String toName, String navigationType) {

        // Only the destination strings are required; the start strings are not checked here.
        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        StringBuffer googleUrl = new StringBuffer();
        // The coordinates go in unchanged and the place names are not used; an empty navigation
        // type simply omits directionsmode.
        googleUrl.append("http://maps.google.com/maps?");
        googleUrl.append("saddr=" + latitude + "," + longitude);
        googleUrl.append("&daddr=" + toLatitude + "," + toLongitude);
        if (!TextUtils.isEmpty(navigationType)) {
            googleUrl.append(String.format("&directionsmode=%s", navigationType));
        }
        Intent googleMap = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl.toString()));
        googleMap.addFlags(0);
        // The explicit class targets one activity in the Google Maps package; if it cannot be
        // resolved, startActivity throws and the catch shows the not-supported toast.
        googleMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        try {
            mContext.startActivity(googleMap);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * 打开google地图
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param coordinateType 地图坐标类型
     * @param navigationType 导航类型
     */
    private void openGoogleMap(String longitude, String latitude, String fromName, String toLongitude,
                               String toLatitude, String toName, String coordinateType, String navigationType) {

        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        //地图参数校准
        CtripMapLatLng fromLatLng = parseLatlngFromStr(latitude, longitude, coordinateType);
        CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, coordinateType);
        // A null result here means a start coordinate string was empty (the destination was
        // checked above), and the method returns without any toast.
        if (fromLatLng == null || toLatLng == null) {
            return;
        }
        // Both points carry the type set by parseLatlngFromStr and are converted through
        // GeoUtils.convertGeoTypeV2 for MapType.GOOGLE before the URL is built.
        fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, MapType.GOOGLE);
        toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, MapType.GOOGLE);

        StringBuffer googleUrl = new StringBuffer();
        googleUrl.append("http://maps.google.com/maps?");
        googleUrl.append("saddr=" + fromLatLng.getLatitude() + "," + fromLatLng.getLongitude());
        googleUrl.append("&daddr=" + toLatLng.getLatitude() + "," + toLatLng.getLongitude());
        if (!TextUtils.isEmpty(navigationType)) {
            googleUrl.append(String.format("&directionsmode=%s", navigationType));
        }
        Intent googleMap = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl.toString()));
        googleMap.addFlags(0);
        googleMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        try {
            mContext.startActivity(googleMap);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * 解析经纬度保存到CtripMapLatLng对象中
     */
    private CtripMapLatLng parseLatlngFromStr(String strLat, String strLon, String coordinateType) {
        // Returns null only for empty text; a non-numeric value prints the NumberFormatException
        // and still returns the object without setLatLng having been called.
        if (TextUtils.isEmpty(strLat) || TextUtils.isEmpty(strLon)) {
            return null;
        }

        CtripMapLatLng latLng = new CtripMapLatLng();
        try {
            latLng.setLatLng(Double.parseDouble(strLat), Double.parseDouble(strLon));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Type text is matched case-insensitively: BD09 or bd09ll give BD09, WGS84 and GCJ02 map
        // to themselves, and anything else, including null, gives UNKNOWN. Example:
        // parseStrFromLatlngType(CTLatLngType.BAIDU) returns bd09ll, which lands here as BD09.
        if ("BD09".equalsIgnoreCase(coordinateType) || "bd09ll".equalsIgnoreCase(coordinateType)) {
            latLng.setCoordinateType(GeoType.BD09);
        } else if ("WGS84".equalsIgnoreCase(coordinateType)) {
            latLng.setCoordinateType(GeoType.WGS84);
        } else if ("GCJ02".equalsIgnoreCase(coordinateType)) {
            latLng.setCoordinateType(GeoType.GCJ02);
        } else {
            latLng.setCoordinateType(GeoType.UNKNOWN);
        }

        return latLng;
    }

    /**
     * Same mapping as openBaiduMapProxy: COMMON to gcj02, BAIDU to bd09ll, everything else (null
     * included) to wgs84; the result feeds parseLatlngFromStr in the open* methods.
     */
    private String parseStrFromLatlngType(CTLatLngType latLngType) {
        return latLngType == CTLatLngType.COMMON ? "gcj02"
                : latLngType == CTLatLngType.BAIDU ? "bd09ll" : "wgs84";
    }

    /**
     * 打开高德地图
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param navigationType 导航类型
     */
    private void openAutoNaviMap(String longitude, String latitude, String fromName, String toLongitude,
                                 String toLatitude, String toName, String navigationType) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            LogUtil.d("toLatitude:" + toLatitude + "toLongitude:" + toLongitude);
            // getVersionCode returns 0 when the package is missing, which also fails this check,
            // so an uninstalled app gets the not-supported toast instead of a launch attempt.
            double versionNo = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionNo);
            // 高德地图版本过低时不支持调起导航
            if (versionNo < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
                return;
            }

            StringBuffer autoNaviMapUrl = new StringBuffer();
            autoNaviMapUrl.append("androidamap://route");
            autoNaviMapUrl.append("?sourceApplication=ctrip");


            // The start coordinates are omitted only when a model exists and asks to navigate from
            // the user's location; sname is still sent in this overload.
            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                autoNaviMapUrl.append("&slat=" + latitude + "&slon=" + longitude);
            }
            autoNaviMapUrl.append("&sname=" + (TextUtils.isEmpty(fromName) ? "起点" : fromName));
            autoNaviMapUrl.append("&dlat=" + toLatitude + "&dlon=" + toLongitude);
            autoNaviMapUrl.append("&dname=" + (TextUtils.isEmpty(toName) ? "终点" : toName));
            autoNaviMapUrl.append("&dev=0&m=0");

            // t defaults to 2; transit gives 1 and walking gives 4, matched case-insensitively.
            // Example: walking yields &t=4, while an empty value or driving yields &t=2.
            int type = 2;
            if (!TextUtils.isEmpty(navigationType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigationType)) {
                    type = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigationType)) {
                    type = 4;
                }
            }
            autoNaviMapUrl.append("&t=" + type);
            Intent autoMap = new Intent(Intent.ACTION_VIEW, Uri.parse(autoNaviMapUrl.toString()));
            autoMap.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage keeps the VIEW intent from resolving to any other app that handles
            // androidamap URIs.
            autoMap.setPackage("com.autonavi.minimap");
            mContext.startActivity(autoMap);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * 打开高德地图
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param navigationType 导航类型
     */
    private void openAutoNaviMap(String longitude, String latitude, String fromName, String toLongitude,
                                 String toLatitude, String toName, String coordinateType, String navigationType) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            //地图参数校准
            CtripMapLatLng fromLatLng = parseLatlngFromStr(latitude, longitude, coordinateType);
            CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, coordinateType);
            if (fromLatLng == null || toLatLng == null) {
                return;
            }
            // Unlike the seven-argument overload, both points are parsed and converted for
            // MapType.GAODE before the version check, and sname is sent only together with the
            // start coordinates.
            fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, MapType.GAODE);
            toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, MapType.GAODE);

            LogUtil.d("toLatitude:" + toLatitude + "toLongitude:" + toLongitude);
            double versionNo = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionNo);
            // 高德地图版本过低时不支持调起导航
            if (versionNo < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
                return;
            }

            StringBuffer autoNaviMapUrl = new StringBuffer();
            autoNaviMapUrl.append("androidamap://route");
            autoNaviMapUrl.append("?sourceApplication=ctrip");


            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                autoNaviMapUrl.append("&slat=" + fromLatLng.getLatitude() + "&slon=" + fromLatLng.getLongitude());
                autoNaviMapUrl.append("&sname=" + (TextUtils.isEmpty(fromName) ? "起点" : fromName));
            }
            autoNaviMapUrl.append("&dlat=" + toLatLng.getLatitude() + "&dlon=" + toLatLng.getLongitude());
            autoNaviMapUrl.append("&dname=" + (TextUtils.isEmpty(toName) ? "终点" : toName));
            autoNaviMapUrl.append("&dev=0&m=0");

            int type = 2;
            if (!TextUtils.isEmpty(navigationType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigationType)) {
                    type = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigationType)) {
                    type = 4;
                }
            }
            autoNaviMapUrl.append("&t=" + type);
            Intent autoMap = new Intent(Intent.ACTION_VIEW, Uri.parse(autoNaviMapUrl.toString()));
            autoMap.addCategory(Intent.CATEGORY_DEFAULT);
            autoMap.setPackage("com.autonavi.minimap");
            mContext.startActivity(autoMap);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * 打开腾讯地图进行导航
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param coordinateType 地图坐标类型
     */
    private void openTenCentGuideMap(String longitude, String latitude, String fromName, String toLongitude,
                                     String toLatitude, String toName, String coordinateType, String navigationType) {
        // Unlike the seven-argument overload, both points are parsed and converted for
        // MapType.TENCENT before the qqmap routeplan URI is built; the route type is fixed to
        // drive and navigationType is not read.
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            //地图参数校准
            CtripMapLatLng fromLatLng = parseLatlngFromStr(latitude, longitude, coordinateType);
            CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, coordinateType);
            if (fromLatLng == null || toLatLng == null) {
                return;
            }
            fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, MapType.TENCENT);
            toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, MapType.TENCENT);

            StringBuilder uriBuilder = new StringBuilder("qqmap://map/routeplan?");

            double fromLat = fromLatLng.getLatitude();
            double fromLon = fromLatLng.getLongitude();
            double toLat = toLatLng.getLatitude();
            double toLon = toLatLng.getLongitude();

            // 起点坐标为0时使用当前位置
            String fromCoord = fromLat == 0 && fromLon == 0 ? "CurrentLocation" : fromLat + "," + fromLon;

            String toCoord = toLat + "," + toLon;
            uriBuilder.append("type=");
            uriBuilder.append("drive");
            uriBuilder.append("&from=");
            uriBuilder.append(fromName);
            uriBuilder.append("&fromcoord=");
            uriBuilder.append(fromCoord);
            uriBuilder.append("&to=");
            uriBuilder.append(toName);
            uriBuilder.append("&tocoord=");
            uriBuilder.append(toCoord);
            String uri = uriBuilder.toString();
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            mContext.startActivity(intent);

        } catch (Exception e) {
            // Failures are only printed; unlike the Google and AMap paths, no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 打开腾讯地图进行导航
     *
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param toLongitude    终点经度
     * @param toLatitude     终点纬度
     * @param toName         终点名称
     * @param navigationType 导航类型
     */
    private void openTenCentGuideMap(String longitude, String latitude, String fromName, String toLongitude, String toLatitude, String toName, String navigationType) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            // 起点坐标为0时使用当前位置
            String fromCoord = TextUtils.equals("0.0", latitude) && TextUtils.equals("0.0", longitude)
                    ? "CurrentLocation" : latitude + "," + longitude;
            Intent intent = new Intent();
            // No conversion in this overload: the strings are placed into the URI as received,
            // latitude first, with type fixed to drive.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + fromName + "&fromcoord=" + fromCoord
                    + "&to=" + toName + "&tocoord=" + toLatitude + "," + toLongitude));
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not found.
     */
    private int getVersionCode(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private double getVeisonName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        String versionName = "";
        try {
            info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        double number = 0;
        if (!TextUtils.isEmpty(versionName)) {
            versionName = versionName.replace(".", "");
            number = Double.parseDouble(versionName);
        }
        return number;
    }

    /**
     * Mode strings used as Baidu mode and Google directionsmode values and matched when choosing
     * the AMap t parameter.
     */
    private final String NAVIGATE_MODE_TRANS = "transit";
    private final String NAVIGATE_MODE_DRIV = "driving";
    private final String NAVIGATE_MODE_WALK = "walking";

    /**
     * Names reported to OnMapSelectedCallback and accepted by openNavigation, where they are
     * matched case-insensitively.
     */
    private final String NAV_GOOGLE_MAP_NAME = "GoogleMap";
    private final String NAV_GAODE_MAP_NAME = "AMap";
    private final String NAV_BAIDU_MAP_NAME = "BaiduMap";
    private final String NAV_TENCENT_MAP_NAME = "TencentMap";

    /**
     * 目前已支持地图列表
     */
    public List<MapModel> getSupportedMap() {
        // Rebuilds the list from installed apps and the saved choice, so the order matches what
        // the chooser would show.
        driverMapList();
        return mMapList;
    }

    /**
     * 直接打开指定地图进行导航
     *
     * @param mapName        地图名称
     * @param longitude      起点经度
     * @param latitude       起点纬度
     * @param fromName       起点名称
     * @param coordsData     终点坐标信息
     * @param toName         终点名称
     * @param coordinateType 地图坐标类型
     */
    public void openNavigation(String mapName, String longitude, String latitude, String fromName, Bundle coordsData,
                               String toName, String coordinateType) {
        // Launches directly with no dialog: nothing happens for an empty bundle or an unknown
        // name, no choice is saved and no callback fires. All four apps, Google included, read the
        // mGeoLongStr/mGeoLatStr keys, and the null navigation type leaves each app's default
        // (Baidu driving, AMap t=2, Tencent drive, Google no directionsmode).
        LogUtil.d("openNavigation params :" + mapName + " " + longitude + " " + coordsData);
        // mMapNavigationModel is not touched here, so a model left by an earlier
        // popMapNavigationDialogV2 call still decides whether Baidu and AMap get an origin.
        this.mCoordsData = coordsData;
        if (coordsData != null && coordsData.size() > 0) {
            // Example: mapName amap matches NAV_GAODE_MAP_NAME and opens the eight-argument
            // openAutoNaviMap, which converts the points and checks the installed version.
            if (NAV_BAIDU_MAP_NAME.equalsIgnoreCase(mapName)) {
                openBaiduMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                        mCoordsData.getString("mGeoLatStr"), toName, coordinateType, null);
            } else if (NAV_GOOGLE_MAP_NAME.equalsIgnoreCase(mapName)) {
                openGoogleMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                        mCoordsData.getString("mGeoLatStr"), toName, coordinateType, null);
            } else if (NAV_GAODE_MAP_NAME.equalsIgnoreCase(mapName)) {
                openAutoNaviMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                        mCoordsData.getString("mGeoLatStr"), toName, coordinateType, null);
            } else if (NAV_TENCENT_MAP_NAME.equalsIgnoreCase(mapName)) {
                openTenCentGuideMap(longitude, latitude, fromName, mCoordsData.getString("mGeoLongStr"),
                        mCoordsData.getString("mGeoLatStr"), toName, coordinateType, null);
            }
        }
    }

    /**
     * Receives the name of the app opened (NAV_* values, or TENCENT_MAP_NAME in the eight-argument
     * navigationHandle) or an empty string when the chooser is cancelled; it is not called when no
     * dialog appears.
     */
    public interface OnMapSelectedCallback {
        /**
         * @param mapName 指定地图名称
         */
        void selectedMapCallback(String mapName);
    }

    private void checkNavigationModel(@NonNull MapNavigationModel model) {
        if (model.getCoordinateType() == null) {
            // A missing coordinate type is reported only in development packages; the dialog flow
            // then hands the map apps no known type.
            if (Package.isDEVPackage()) {
                Toast.makeText(mContext, "coordinateType is empty!", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Only the destination is checked; the start point plays no part.
        CTCoordinate2D mCTCoordinate2D = new CTCoordinate2D(model.getToLongitude(), model.getToLatitude());

        // COMMON becomes GCJ02 and GPS becomes WGS84; BAIDU and any other type become UNKNOWN and
        // so skip the region test below.
        switch (model.getCoordinateType()) {
            case COMMON:
                mCTCoordinate2D.setCoordinateType(CTCoordinateType.GCJ02);
                break;
            case GPS:
                mCTCoordinate2D.setCoordinateType(CTCoordinateType.WGS84);
                break;
            default:
                mCTCoordinate2D.setCoordinateType(CTCoordinateType.UNKNOWN);
                break;
        }

        // A GCJ02 destination in Taiwan or overseas raises a development-only toast; release
        // builds show nothing and the flow continues either way.
        if (mCTCoordinate2D.getCoordinateType() == CTCoordinateType.GCJ02) {
            if (CTLocationUtil.isTaiwanLocation(mCTCoordinate2D) || CTLocationUtil.isOverseaLocation(mCTCoordinate2D)) {
                if (Package.isDEVPackage()) {
                    Toast.makeText(mContext, "coordinateType is illegal!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
