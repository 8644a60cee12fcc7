/*
 * Shows the user the installed third-party map apps and hands a route to the one they pick.
 * popMapNavigationDialog first runs checkNavigationModel, which checks the model, brings the start
 * point into line with the destination's coordinate type and stores the model as the shared
 * mMapNavigationModel. It then rebuilds mMapList with the last-used app first and shows the names
 * in a dialog. The chosen entry's launcher reads the shared model, converts coordinates where
 * needed and starts that app by intent. The tag is then saved to SharedPreferences so the next
 * list puts that app first. One eager instance serves all callers, and each getInstance call
 * replaces the static context that every later step uses.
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
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.business.map.CtripLatLng;
import ctrip.android.map.model.MapModel;
import ctrip.android.map.model.MapNavigationModel;
import ctrip.android.map.model.MapType;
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

public class MapNavigationUtilV2 {
    private static final String MAP_CACHE_NAME = "MapNavigationUtil";
    /**
     * Key inside the MAP_CACHE_NAME preferences file that holds the tag of the last map app
     * chosen. addLastMapToTop reads it and saveSelectMap writes it.
     */
    private static final String MAP_TAG = "map_type_tag";
    /**
     * Created eagerly when the class loads. With the private constructor, getInstance is the only
     * way to reach it, so every caller shares mMapList and mMapNavigationModel.
     */
    private static MapNavigationUtilV2 instance = new MapNavigationUtilV2();

    /**
     * Sent as "appid" with every trace event logged by popMapNavigationDialog.
     */
    private static final String APP_ID = "99999999";
    /**
     * Static and replaced on each getInstance call. App checks, toasts, string lookups and
     * startActivity all use whichever context was passed last.
     */
    private static Context mContext;
    public static int NormalNav = 1;
    public static int OverseaNav = 2;
    /**
     * Rebuilt by initialMapList before each dialog. The dialog's item index is used directly as an
     * index into this list, so the two must stay in the same order.
     */
    private ArrayList<MapModel> mMapList = new ArrayList<>();
    /**
     * Resolved at class load, so FoundationContextHolder must already hold a context before this
     * class is first touched.
     */
    private static final SharedPreferences mapCacheSettings = FoundationContextHolder.getContext().getSharedPreferences(MAP_CACHE_NAME, Context.MODE_PRIVATE);
    /**
     * A single editor shared by all saveSelectMap calls.
     */
    private static final SharedPreferences.Editor mapCacheSettingsEditor = mapCacheSettings.edit();
    private Bundle mCoordsData;
    /**
     * Mode names compared case-insensitively when building the AutoNavi URL. NAVIGATE_MODE_DRIV is
     * also the Baidu default mode.
     */
    private final String NAVIGATE_MODE_TRANS = "transit";
    private final String NAVIGATE_MODE_DRIV = "driving";
    private final String NAVIGATE_MODE_WALK = "walking";
    /**
     * Set only by checkNavigationModel, and only when the model passes its checks. It stays null
     * until then, and every launcher reads the start, destination and type from it.
     */
    private MapNavigationModel mMapNavigationModel;

    /**
     * Tags stored in preferences and matched in the dialog's switch. Changing one would stop saved
     * choices from matching.
     */
    private static final String TENCENT_MAP_TAG = "tencent";
    private static final String BAIDU_MAP_TAG = "baidu";
    private static final String AUTONAVI_MAP_TAG = "autonavi";
    private static final String GOOGLE_MAP_TAG = "google";

    /**
     * Labels shown in the chooser dialog, one per installed app.
     */
    private static final String TENCENT_MAP_NAME = "腾讯地图";
    private static final String BAIDU_MAP_NAME = "百度地图";
    private static final String AUTONAVI_MAP_NAME = "高德地图";
    private static final String GOOGLE_MAP_NAME = "Google Maps";
    /**
     * Values passed to OnMapSelectedCallback after a launch. The cancel path passes "" instead.
     */
    private final String NAV_GOOGLE_MAP_NAME = "GoogleMap";
    private final String NAV_GAODE_MAP_NAME = "AMap";
    private final String NAV_BAIDU_MAP_NAME = "BaiduMap";
    private final String NAV_TENCENT_MAP_NAME = "TencentMap";

    /**
     * Same scale as getVersionName's dotless number. The V2 and older AutoNavi launchers both
     * compare against the version code constant below instead.
     */
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_NO = 413.0;
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153;

    /**
     * Called once per choice, with a NAV_* name or with "" when the user cancels.
     */
    public interface OnMapSelectedCallback {
        void selectedMapCallback(String mapName);
    }

    /**
     * Replaces the shared context before returning the single instance, so pass a context that is
     * still valid for the dialogs and launches that follow.
     */
    public static MapNavigationUtilV2 getInstance(Context context) {
        mContext = context;
        return instance;
    }

    private MapNavigationUtilV2() {
    }

    /**
     * Builds the list in two steps. addLastMapToTop first puts the saved app at index 0 if it is
     * still installed. The rest follow in fixed order (Tencent, AutoNavi, Baidu, Google), skipping
     * the saved one. Example: saved "baidu" with Tencent, Baidu and Google installed gives Baidu,
     * Tencent, Google.
     */
    private void initialMapList() {
        mMapList = new ArrayList<MapModel>();
        String defaultMapTag = addLastMapToTop();
        // A null tag leaves the list empty, and getStrings then shows the no-map toast.
        if (defaultMapTag == null) {
            return;
        }

        // The tag comparison stops the app already placed at the top from being listed twice.
        if (DeviceUtil.isAppInstalled(mContext, "com.tencent.map") && !defaultMapTag.equals(TENCENT_MAP_TAG)) {
            MapModel oMapModel = new MapModel();
            oMapModel.setName(TENCENT_MAP_NAME);
            oMapModel.setTag(TENCENT_MAP_TAG);
            mMapList.add(oMapModel);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap") && !defaultMapTag.equals(AUTONAVI_MAP_TAG)) {
            MapModel oMapModel = new MapModel();
            oMapModel.setName(AUTONAVI_MAP_NAME);
            oMapModel.setTag(AUTONAVI_MAP_TAG);
            mMapList.add(oMapModel);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap") && !defaultMapTag.equals(BAIDU_MAP_TAG)) {
            MapModel oMapModel = new MapModel();
            oMapModel.setName(BAIDU_MAP_NAME);
            oMapModel.setTag(BAIDU_MAP_TAG);
            mMapList.add(oMapModel);
        }
        if (DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps") && !defaultMapTag.equals(GOOGLE_MAP_TAG)) {
            MapModel oMapModel = new MapModel();
            oMapModel.setName(GOOGLE_MAP_NAME);
            oMapModel.setTag(GOOGLE_MAP_TAG);
            mMapList.add(oMapModel);
        }
    }

    /**
     * Appends the saved app only when its package is still installed, and returns the saved tag
     * whether or not it was added. An unset preference returns "", which matches no tag, so every
     * installed app falls through to the ordered checks.
     */
    private String addLastMapToTop() {
        String lastTag = mapCacheSettings.getString(MAP_TAG, "");
        if (!StringUtil.emptyOrNull(lastTag)) {
            if (lastTag.equals(TENCENT_MAP_TAG) && DeviceUtil.isAppInstalled(mContext, "com.tencent.map")) {
                MapModel oMapModel = new MapModel();
                oMapModel.setName(TENCENT_MAP_NAME);
                oMapModel.setTag(TENCENT_MAP_TAG);
                mMapList.add(oMapModel);
            }

            if (lastTag.equals(BAIDU_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
                    MapModel oMapModel = new MapModel();
                    oMapModel.setName(BAIDU_MAP_NAME);
                    oMapModel.setTag(BAIDU_MAP_TAG);
                    mMapList.add(oMapModel);
                }
            } else if (lastTag.equals(AUTONAVI_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap")) {
                    MapModel oMapModel = new MapModel();
                    oMapModel.setName(AUTONAVI_MAP_NAME);
                    oMapModel.setTag(AUTONAVI_MAP_TAG);
                    mMapList.add(oMapModel);
                }
            } else if (lastTag.equals(GOOGLE_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps")) {
                    MapModel oMapModel = new MapModel();
                    oMapModel.setName(GOOGLE_MAP_NAME);
                    oMapModel.setTag(GOOGLE_MAP_TAG);
                    mMapList.add(oMapModel);
                }
            }
        }
        return lastTag;
    }

    /**
     * Rebuilds the list on every call and returns the field itself, not a copy. A later call or
     * dialog replaces its contents.
     */
    public List<MapModel> getSupportedMap() {
        initialMapList();
        return mMapList;
    }

    /**
     * commit writes synchronously on the calling thread, so the next list built reads the new tag.
     */
    private void saveSelectMap(String mapTag) {
        mapCacheSettingsEditor.putString(MAP_TAG, mapTag);
        mapCacheSettingsEditor.commit();
    }

    /**
     * Both points are parsed using fromType, which callers fill from the model's coordinate type,
     * then converted to Tencent's system. The route type in the URI is always drive.
     */
    private void openTenCentGuideMap(String fromLongitude, String fromLatitude,
                                     String fromWhere, String toLongitude, String toLatitude, String toWhere, String fromType, String navigateType) {
        try {
            // Only the destination is required. An empty start becomes null in parseLatlngFromStr.
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            // 转换为腾讯地图坐标后调起腾讯地图
            CtripMapLatLng fromLatLng = parseLatlngFromStr(fromLatitude, fromLongitude, fromType);
            CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, fromType);
            MapType convertGeoType = MapType.TENCENT;
            // GeoUtils returns new points in the Tencent system. The values read below come from
            // these converted points, not from the input strings.
            fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, convertGeoType);
            toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, convertGeoType);
            double originLat = fromLatLng.getLatitude();
            double originLon = fromLatLng.getLongitude();
            double destLat = toLatLng.getLatitude();
            double destLon = toLatLng.getLongitude();
            // 起点坐标为 0,0 时使用当前位置作为起点
            String originCoord = (originLat + "," + originLon);
            // The Tencent branch of the dialog passes 0.0 for a missing start. If the converted
            // start is still 0,0, the app is asked to start from the current location: "0.0,0.0"
            // becomes "CurrentLocation".
            if (0.0 == originLat && 0.0 == originLon) {
                originCoord = "CurrentLocation";
            }
            Intent oItent = new Intent();
            oItent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + fromWhere + "&fromcoord="
                    + originCoord + "&to=" + toWhere + "&tocoord=" + destLat + "," + destLon));
            mContext.startActivity(oItent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the AutoNavi route URI from the raw strings, without any coordinate conversion,
     * unlike openAutoNaviMapV2.
     */
    private void openAutoNaviMap(String fromLongitude, String fromLatitude,
                                 String fromWhere, String toLongitude, String toLatitude, String toWhere, String navigateType) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }
            LogUtil.d("toLatitude:" + toLatitude + "toLongitude:" + toLongitude);

            // getVersionCode returns 0 when the package is missing, so an uninstalled app also
            // gets the "not supported" toast here.
            double versionCode = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionCode);

            if (versionCode < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                String message = mContext.getString(R.string.map_navigation_not_support_tip);
                CommonUtil.showToast(message);
                return;
            }

            StringBuffer url = new StringBuffer();
            url.append("androidamap://route");
            url.append("?sourceApplication=ctrip");
            // The start is left out when navigating from the user's location, so the app picks the
            // start itself. A null model counts as "not from user location".
            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                url.append("&slat=" + fromLatitude + "&slon=" + fromLongitude);
            }

            url.append("&sname=" + (TextUtils.isEmpty(fromWhere) ? "起点" : fromWhere));
            url.append("&dlat=" + toLatitude + "&dlon=" + toLongitude);
            url.append("&dname=" + (TextUtils.isEmpty(toWhere) ? "终点" : toWhere));
            url.append("&dev=0&m=0");
            // transit gives t=1, walking gives t=4, and driving, empty or any other value gives
            // t=2. "WALKING" also gives 4, since the match ignores case.
            int type = 2;// 默认为驾车导航
            if (!TextUtils.isEmpty(navigateType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigateType)) {
                    type = 1;
                } else if (NAVIGATE_MODE_DRIV.equalsIgnoreCase(navigateType)) {
                    type = 2;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigateType)) {
                    type = 4;
                }
            }
            url.append("&t=" + type);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricting the intent to the AutoNavi package means a missing or incompatible app
            // throws, which the catch turns into the "not supported" toast.
            intent.setPackage("com.autonavi.minimap");
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
    }

    /**
     * Checks the model and stores it in mMapNavigationModel only when the coordinates needed are
     * present. Returning early leaves the field unchanged, which is how popMapNavigationDialog
     * tells that the check failed. The missing-coordinate toasts appear only in DEV packages.
     */
    private void checkNavigationModel(@NonNull MapNavigationModel model) {
        if (model.isNavigateFromUserLocation()) {
            if (model.getToCoordinate() == null) {
                if (Package.isDEVPackage()) {
                    Toast.makeText(mContext, "coordinate is empty!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else {
            if (model.getFromCoordinate() == null || model.getToCoordinate() == null) {
                if (Package.isDEVPackage()) {
                    Toast.makeText(mContext, "coordinate is empty!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        // When navigating from the user's location, any start coordinate is dropped and saved back
        // as null, so later launchers treat the start as absent.
        CtripMapLatLng fromCoordinate = !model.isNavigateFromUserLocation() ? model.getFromCoordinate() : null;
        // This object only feeds the region check below. The model keeps its own destination
        // coordinate.
        CTCoordinate2D toCoordinate = new CTCoordinate2D(
                model.getToCoordinate().getLongitude(),
                model.getToCoordinate().getLatitude());

        CtripLatLng.CTLatLngType CTLatLngType = null;
        // Sets CTLatLngType, which parseStrFromLatlngType later maps: COMMON to "gcj02", GPS to
        // "wgs84", BAIDU to "bd09ll". The start point is adjusted only when one exists. Any other
        // destination type leaves CTLatLngType null.
        switch (model.getToCoordinate().getCoordinateType()) {
            case GCJ02:
                toCoordinate.setCoordinateType(CTCoordinateType.GCJ02);
                if (fromCoordinate != null) {
                    fromCoordinate.convertGCJ02LatLng();
                }
                CTLatLngType = CtripLatLng.CTLatLngType.COMMON;
                break;

            case WGS84:
                toCoordinate.setCoordinateType(CTCoordinateType.WGS84);
                if (fromCoordinate != null) {
                    fromCoordinate.convertWGS84LatLng();
                }
                CTLatLngType = CtripLatLng.CTLatLngType.GPS;
                break;

            case BD09:
                if (fromCoordinate != null) {
                    LatLng latLng = fromCoordinate.convertBD02LatLng();
                    fromCoordinate.setLatLng(latLng.latitude, latLng.longitude);
                    fromCoordinate.setCoordinateType(GeoType.BD09);
                }
                // No break here: the BD09 case falls into default, so its destination type becomes
                // UNKNOWN while CTLatLngType stays BAIDU.
                CTLatLngType = CtripLatLng.CTLatLngType.BAIDU;
                // 百度坐标的终点类型记为 UNKNOWN
            default:
                toCoordinate.setCoordinateType(CTCoordinateType.UNKNOWN);
                break;
        }

        // Only a GCJ02 destination can reach this check, because BD09 ends up UNKNOWN. It only
        // warns in DEV packages and does not stop the model from being stored.
        if (toCoordinate.getCoordinateType() == CTCoordinateType.GCJ02 && (CTLocationUtil.isTaiwanLocation(toCoordinate) || CTLocationUtil.isOverseaLocation(toCoordinate))) {
            if (Package.isDEVPackage()) {
                Toast.makeText(mContext, "coordinateType is illegal!", Toast.LENGTH_LONG).show();
            }
        }
        // The same model object is stored and changed in place, so the caller's model sees the new
        // start and coordinate type.
        mMapNavigationModel = model;
        mMapNavigationModel.setFromCoordinate(fromCoordinate);
        mMapNavigationModel.setCoordinateType(CTLatLngType);
    }

    /**
     * Runs the model check, builds the list, shows the chooser and logs an "o_map_awake" trace.
     * The launch happens later, inside the dialog callback.
     */
    public void popMapNavigationDialog(@NonNull MapNavigationModel model, @Nullable final OnMapSelectedCallback callback) {

        checkNavigationModel(model);
        // Identity comparison: continues only if checkNavigationModel stored this exact object on
        // this call.
        if (mMapNavigationModel != model) {
            return;
        }
        initialMapList();
        // A null result means an empty list (after a toast) or a finishing Activity. In both cases
        // no dialog and no trace are produced.
        String[] stringList = getStrings();
        if (stringList == null) {
            return;
        }

        // m is the tapped item's position. It lines up with mMapList because getStrings built the
        // labels in list order.
        CtripAlertDialog.showAlert(mContext, null, stringList, null, m -> {
            LogUtil.d("onItemSelected message");
            // Any index past the list goes down the cancel path below.
            if (m < mMapList.size()) {
                Map<String, Object> oStringMap = new HashMap<String, Object>();
                oStringMap.put("system", "android");
                oStringMap.put("appid", APP_ID);

                final MapModel selectedMap = mMapList.get(m);
                switch (selectedMap.getTag()) {
                    case GOOGLE_MAP_TAG:
                        oStringMap.put("maptype", "Google");
                        UBTLogUtil.logTrace("c_thirdmap_map_click", oStringMap);

                        // Google goes through an extra tips dialog. The launch, the saved tag and
                        // the callback happen only on its positive button.
                        GoogleMapTipsDialog dlg = new GoogleMapTipsDialog(mContext, new GoogleMapTipsDialog.DialogClickCallback() {
                            @Override
                            public void onPositiveBtnClick() {
                                // A missing start becomes "" strings, which parseLatlngFromStr
                                // turns into null. The coordinate type is passed as its string
                                // form, or "" when the model has none.
                                openGoogleMap("" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLongitude() : ""),
                                        "" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLatitude() : ""),
                                        mMapNavigationModel.getFromWhere(),
                                        "" + mMapNavigationModel.getToCoordinate().getLongitude(),
                                        "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                        mMapNavigationModel.getToWhere(),
                                        mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                        mMapNavigationModel.getNavigationType());
                                saveSelectMap(selectedMap.getTag());
                                if (callback != null) {
                                    callback.selectedMapCallback(NAV_GOOGLE_MAP_NAME);
                                }
                            }

                            @Override
                            public void onNegtiveBtnClick() {
                                // The negative button reopens the chooser with the stored model,
                                // which runs checkNavigationModel and rebuilds the list again.
                                popMapNavigationDialog(mMapNavigationModel, callback);
                            }
                        });
                        dlg.show();
                        break;
                    case BAIDU_MAP_TAG:
                        oStringMap.put("maptype", "Baidu");
                        UBTLogUtil.logTrace("c_thirdmap_map_click", oStringMap);
                        // Baidu gets the enum type and the model's coordinates unconverted.
                        // openBaiduMapProxy turns the enum into Baidu's coord_type parameter.
                        openBaiduMapProxy("" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLongitude() : ""),
                                "" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLatitude() : ""),
                                mMapNavigationModel.getFromWhere(),
                                "" + mMapNavigationModel.getToCoordinate().getLongitude(),
                                "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                mMapNavigationModel.getToWhere(),
                                mMapNavigationModel.getCoordinateType(),
                                mMapNavigationModel.getNavigationType());
                        saveSelectMap(selectedMap.getTag());
                        if (callback != null) {
                            callback.selectedMapCallback(NAV_BAIDU_MAP_NAME);
                        }
                        break;
                    case AUTONAVI_MAP_TAG:
                        oStringMap.put("maptype", "Gaode");
                        UBTLogUtil.logTrace("c_thirdmap_map_click", oStringMap);
                        openAutoNaviMapV2("" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLongitude() : ""),
                                "" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLatitude() : ""),
                                mMapNavigationModel.getFromWhere(),
                                "" + mMapNavigationModel.getToCoordinate().getLongitude(),
                                "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                mMapNavigationModel.getToWhere(),
                                mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                mMapNavigationModel.getNavigationType());
                        saveSelectMap(selectedMap.getTag());
                        if (callback != null) {
                            callback.selectedMapCallback(NAV_GAODE_MAP_NAME);
                        }
                        break;
                    case TENCENT_MAP_TAG:
                        oStringMap.put("maptype", "Tencent");
                        UBTLogUtil.logTrace("c_thirdmap_map_click", oStringMap);
                        // Missing points become 0.0 so the Tencent launcher always gets numeric
                        // strings. A 0,0 start then becomes CurrentLocation there.
                        CtripMapLatLng fromCoordinate = mMapNavigationModel.getFromCoordinate();
                        CtripMapLatLng toCoordinate = mMapNavigationModel.getToCoordinate();
                        // 坐标为空时按 0,0 传入
                        double fromLongitude = fromCoordinate != null ? fromCoordinate.getLongitude() : 0.0;
                        double fromLatitude = fromCoordinate != null ? fromCoordinate.getLatitude() : 0.0;
                        double toLongitude = toCoordinate != null ? toCoordinate.getLongitude() : 0.0;
                        double toLatitude = toCoordinate != null ? toCoordinate.getLatitude() : 0.0;
                        openTenCentGuideMap("" + fromLongitude,
                                "" + fromLatitude,
                                mMapNavigationModel.getFromWhere(),
                                "" + toLongitude,
                                "" + toLatitude,
                                mMapNavigationModel.getToWhere(),
                                mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                mMapNavigationModel.getNavigationType());
                        saveSelectMap(selectedMap.getTag());
                        if (callback != null) {
                            callback.selectedMapCallback(NAV_TENCENT_MAP_NAME);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Cancel is logged as its own trace, and the callback gets "" so callers can tell
                // no app was opened.
                Map<String, Object> oStringMap = new HashMap<String, Object>();
                oStringMap.put("system", "android");
                oStringMap.put("appid", APP_ID);
                UBTLogUtil.logTrace("c_thirdmap_cancel_click", oStringMap);
                if (callback != null) {
                    callback.selectedMapCallback("");
                }
            }
        });

        // Logged after the dialog is shown, not after a choice, with the app names joined by
        // commas. Tencent has no name case, so it adds no name to the string.
        Map<String, Object> oStringMap = new HashMap<String, Object>();
        oStringMap.put("system", "android");
        oStringMap.put("appid", APP_ID);

        StringBuilder mapList = new StringBuilder("");
        if (!mMapList.isEmpty()) {
            for (MapModel mapModel : mMapList) {
                if (!StringUtil.isEmpty(mapList.toString())) {
                    mapList.append(",");
                }

                switch (mapModel.getTag()) {
                    case GOOGLE_MAP_TAG:
                        mapList.append("Google");
                        break;
                    case BAIDU_MAP_TAG:
                        mapList.append("Baidu");
                        break;
                    case AUTONAVI_MAP_TAG:
                        mapList.append("Gaode");
                        break;
                    default:
                        break;
                }
            }
        }

        oStringMap.put("maptype", mapList.toString());

        UBTLogUtil.logTrace("o_map_awake", oStringMap);
    }

    /**
     * Returns null when either string is empty, which callers treat as "no point". On a
     * non-numeric value the parse error is only printed, and the object is still returned with its
     * type set. The type match ignores case, so "bd09ll" and "BD09" both give BD09, and unknown
     * strings give UNKNOWN.
     */
    private CtripMapLatLng parseLatlngFromStr(String latituede, String longitude, String coordinateType) {

        if (TextUtils.isEmpty(latituede) || TextUtils.isEmpty(longitude)) {
            return null;
        }
        CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
        try {
            ctripMapLatLng.setLatLng(Double.parseDouble(latituede), Double.parseDouble(longitude));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if ("BD09".equalsIgnoreCase(coordinateType) || "bd09ll".equalsIgnoreCase(coordinateType)) {
            ctripMapLatLng.setCoordinateType(GeoType.BD09);
        } else if ("WGS84".equalsIgnoreCase(coordinateType)) {
            ctripMapLatLng.setCoordinateType(GeoType.WGS84);
        } else if ("GCJ02".equalsIgnoreCase(coordinateType)) {
            ctripMapLatLng.setCoordinateType(GeoType.GCJ02);
        } else {
            ctripMapLatLng.setCoordinateType(GeoType.UNKNOWN);
        }
        return ctripMapLatLng;
    }

    /**
     * Reverses the type strings parseLatlngFromStr accepts. GPS and any other value fall back to
     * "wgs84"; callers handle null themselves.
     */
    private String parseStrFromLatlngType(CtripLatLng.CTLatLngType ctLatLngType) {
        if (ctLatLngType == CtripLatLng.CTLatLngType.COMMON) {
            return "gcj02";
        } else if (ctLatLngType == CtripLatLng.CTLatLngType.BAIDU) {
            return "bd09ll";
        }
        return "wgs84";
    }

    @Nullable
    private String[] getStrings() {
        if (mMapList.size() == 0) {
            String message = mContext.getString(R.string.no_map_tip);
            CommonUtil.showToast(message);
            return null;
        }
        String[] stringList = new String[mMapList.size()];
        int iCount = 0;
        for (MapModel mapModel : mMapList) {
            stringList[iCount++] = mapModel.getName();
        }
        // Checked after the labels are built. A finishing Activity returns null silently, so no
        // dialog is attached to it.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return null;
        }
        return stringList;
    }

    /**
     * Always sends an origin and fixes coord_type to gcj02. The default names 起点/终点 fill in empty
     * start and end labels.
     */
    private void openBaiduMap(String fromLongitude, String fromLatitude,
                              String fromWhere, String toLongitude, String toLatitude, String toWhere, String mode) {
        Intent intent = null;
        try {
            StringBuffer uri = new StringBuffer();
            uri.append("intent://map/direction?origin=latlng:");
            uri.append(fromLatitude + "," + fromLongitude);
            if (!TextUtils.isEmpty(fromWhere)) {
                uri.append("|name:" + fromWhere);
            } else {
                uri.append("|name:起点");
            }
            uri.append("&destination=");
            uri.append("latlng:");
            uri.append(toLatitude + "," + toLongitude);
            if (!TextUtils.isEmpty(toWhere)) {
                uri.append("|name:" + toWhere);
            } else {
                uri.append("|name:终点");
            }
            uri.append(String.format("&mode=%s", TextUtils.isEmpty(mode) ? NAVIGATE_MODE_DRIV : mode));
            uri.append("&coord_type=gcj02");
            uri.append("&src=ctrip|ctripWiress#Intent;");
            uri.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
            LogUtil.d("baidu intentUri" + uri.toString());
            // Intent.getIntent parses the intent: URI form, taking the scheme and package from the
            // part after "#Intent;".
            intent = Intent.getIntent(uri.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
        mContext.startActivity(intent);
    }

    private void openBaiduMap(String fromLongitude, String fromLatitude,
                              String fromWhere, String toLongitude, String toLatitude, String toWhere, String toCoordinateType, String mode) {
        Intent intent = null;
        try {
            StringBuffer uri = new StringBuffer();
            uri.append("intent://map/direction?");
            {
                fromWhere = TextUtils.isEmpty(fromWhere) ? "起点" : fromWhere;
                // When there is no origin, the query starts directly with "destination=", so no
                // leading "&" is needed.
                if (mMapNavigationModel != null && mMapNavigationModel.isNavigateFromUserLocation()) {
                    uri.append("destination=");
                } else {
                    uri.append("origin=latlng:");
                    uri.append(fromLatitude + "," + fromLongitude);
                    uri.append("|name:" + fromWhere);
                    uri.append("&destination=");
                }

                // An empty destination coordinate sends only the name, so the app resolves the
                // place by name.
                if (!StringUtil.emptyOrNull(toLatitude) && !StringUtil.emptyOrNull(toLongitude)) {
                    uri.append("latlng:");
                    uri.append(toLatitude + "," + toLongitude);
                }
                if (!TextUtils.isEmpty(toWhere)) {
                    uri.append("|name:" + toWhere);
                } else {
                    uri.append("|name:终点");
                }
                uri.append(String.format("&mode=%s", TextUtils.isEmpty(mode) ? NAVIGATE_MODE_DRIV : mode));
                // The caller's type is used as given. Only an empty value falls back to gcj02.
                if (!StringUtil.emptyOrNull(toCoordinateType)) {
                    uri.append("&coord_type=" + toCoordinateType);
                } else {
                    uri.append("&coord_type=gcj02");
                }
            }
            uri.append("&src=ctrip|ctripWiress#Intent;");
            uri.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
            LogUtil.d("baidu intentUri" + uri.toString());
            intent = Intent.getIntent(uri.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
        mContext.startActivity(intent);
    }

    /**
     * Maps the enum to Baidu's coord_type the same way parseStrFromLatlngType does: BAIDU to
     * "bd09ll", COMMON to "gcj02", null or anything else to "wgs84".
     */
    private void openBaiduMapProxy(String fromLongitude, String fromLatitude,
                                   String fromWhere, String toLongitude, String toLatitude, String toWhere, CtripLatLng.CTLatLngType ctLatLngType, String mode) {
        try {
            String toCoordinateType = "wgs84";
            if (ctLatLngType == CtripLatLng.CTLatLngType.BAIDU) {
                toCoordinateType = "bd09ll";
            } else if (ctLatLngType == CtripLatLng.CTLatLngType.COMMON) {
                toCoordinateType = "gcj02";
            }
            openBaiduMap(fromLongitude, fromLatitude, fromWhere, toLongitude, toLatitude, toWhere, toCoordinateType, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the raw strings, without conversion, as saddr/daddr. navigateType is passed through
     * unchanged as directionsmode.
     */
    private void openGoogleMap(String fromLongitude, String fromLatitude,
                               String fromWhere, String toLongitude, String toLatitude, String toWhere, String navigateType) {
        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }
        StringBuffer url = new StringBuffer();
        url.append("http://maps.google.com/maps?");
        url.append("saddr=" + fromLatitude + "," + fromLongitude);
        url.append("&daddr=" + toLatitude + "," + toLongitude);
        if (!TextUtils.isEmpty(navigateType)) {
            url.append(String.format("&directionsmode=%s", navigateType));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.addFlags(0);
        // Names the Maps activity explicitly. If that component is missing, startActivity throws
        // and the catch shows the "not supported" toast.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
    }

    private void openGoogleMap(String fromLongitude, String fromLatitude,
                               String fromWhere, String toLongitude, String toLatitude, String toWhere, String fromType, String navigateType) {
        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }
        // The destination type string is also used for the start point. A missing destination, or
        // a missing start when not navigating from the user's location, stops the method silently.
        CtripMapLatLng fromLatLng = parseLatlngFromStr(fromLatitude, fromLongitude, fromType);
        CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, fromType);
        // Reads the shared model, so it relies on checkNavigationModel having stored one first.
        if ((fromLatLng == null && !mMapNavigationModel.isNavigateFromUserLocation()) || toLatLng == null) {
            return;
        }
        // 转换为谷歌地图坐标
        MapType convertGeoType = MapType.GOOGLE;
        if (fromLatLng != null) {
            fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, convertGeoType);
        }
        toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, convertGeoType);
        StringBuffer url = new StringBuffer();
        url.append("http://maps.google.com/maps?");
        if (fromLatLng != null) {
            url.append("saddr=" + fromLatLng.getLatitude() + "," + fromLatLng.getLongitude());
        }
        url.append("&daddr=" + toLatLng.getLatitude() + "," + toLatLng.getLongitude());
        if (!TextUtils.isEmpty(navigateType)) {
            url.append(String.format("&directionsmode=%s", navigateType));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.addFlags(0);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
    }

    /**
     * Removes the dots and parses the rest as a number: "4.1.3" gives 413.0 and "10.2" gives
     * 102.0. A missing package gives 0. A name with letters, such as "4.1.3-beta", throws
     * NumberFormatException from parseDouble, which is not caught here.
     */
    private double getVersionName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(version) ? Double.parseDouble(version.replace(".", "")) : 0;
    }

    /**
     * Returns 0 for a missing package, which is below the AutoNavi minimum code.
     */
    private int getVersionCode(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 将坐标转换为高德地图坐标后调起高德地图导航
     */
    private void openAutoNaviMapV2(String fromLongitude, String fromLatitude,
                                   String fromWhere, String toLongitude, String toLatitude, String toWhere, String fromType, String navigateType) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            // Both ends use fromType, the destination's type string, because the model's start was
            // already brought to the destination's system in checkNavigationModel.
            CtripMapLatLng fromLatLng = parseLatlngFromStr(fromLatitude, fromLongitude, fromType);
            CtripMapLatLng toLatLng = parseLatlngFromStr(toLatitude, toLongitude, fromType);

            // Reads the shared model, so it relies on checkNavigationModel having run first. A
            // missing start is allowed only when navigating from the user's location.
            if ((fromLatLng == null && !mMapNavigationModel.isNavigateFromUserLocation()) || toLatLng == null) {
                return;
            }
            MapType convertGeoType = MapType.GAODE;
            // Converted values go into the URI below; the toLatitude and toLongitude logged next
            // are still the unconverted inputs.
            fromLatLng = GeoUtils.convertGeoTypeV2(fromLatLng, convertGeoType);
            toLatLng = GeoUtils.convertGeoTypeV2(toLatLng, convertGeoType);
            LogUtil.d("toLatitude:" + toLatitude + "toLongitude:" + toLongitude);

            double versionCode = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionCode);

            // The version check runs after conversion, so an old or missing app shows the toast
            // without launching anything.
            if (versionCode < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                String message = mContext.getString(R.string.map_navigation_not_support_tip);
                CommonUtil.showToast(message);
                return;
            }

            StringBuffer url = new StringBuffer();
            url.append("androidamap://route");
            url.append("?sourceApplication=ctrip");
            // The start is sent only when not navigating from the user's location, which is also
            // the only case where fromLatLng is checked to be non-null.
            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                url.append("&slat=" + fromLatLng.getLatitude() + "&slon=" + fromLatLng.getLongitude());
            }

            url.append("&sname=" + (TextUtils.isEmpty(fromWhere) ? "起点" : fromWhere));
            url.append("&dlat=" + toLatLng.getLatitude() + "&dlon=" + toLatLng.getLongitude());
            url.append("&dname=" + (TextUtils.isEmpty(toWhere) ? "终点" : toWhere));
            url.append("&dev=0&m=0");
            // transit gives 1, walking gives 4, and anything else, including empty, gives the
            // driving value 2. The match ignores case.
            int type = 2;// 默认为驾车导航
            if (!TextUtils.isEmpty(navigateType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigateType)) {
                    type = 1;
                } else if (NAVIGATE_MODE_DRIV.equalsIgnoreCase(navigateType)) {
                    type = 2;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigateType)) {
                    type = 4;
                }
            }
            url.append("&t=" + type);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Bound to the AutoNavi package. Any launch failure reaches the catch and shows the
            // "not supported" toast.
            intent.setPackage("com.autonavi.minimap");
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            String message = mContext.getString(R.string.map_navigation_not_support_tip);
            CommonUtil.showToast(message);
        }
    }

}
