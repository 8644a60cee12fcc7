/*
 * Coordinate helpers for the map module. They launch an external map through geo: URIs, validate
 * latitude and longitude, and convert a CtripMapLatLng into the coordinate system a map type
 * expects, based on the region the point falls in. The conversion methods change the object they
 * are given and return that same instance. Region tests build a CTCoordinate2D, longitude first,
 * and pass it to CTLocationUtil. The remaining methods translate between GeoType,
 * CTCoordinateType, a string name and CtripLatLng.CTLatLngType.
 */
package ctrip.android.map.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.IMapView;
import ctrip.android.map.IMapViewV2;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.model.IBULatLng;
import ctrip.android.map.model.MapType;
import ctrip.business.map.CtripLatLng;
import ctrip.geo.convert.GeoType;

import java.util.Locale;

/**
 * 地图经纬度工具类
 */
@SuppressWarnings("ALL")
public class GeoUtils {

    static final int GLOBE_WIDTH = 256;
    /**
     * LN2 is the natural logarithm of 2.
     */
    static final double LN2 = 0.6931471805599453;

    /**
     * Context.startActivity(Intent)方法跳转指定的经纬度。
     * 其中，Intent的参数如下：
     * "Intent.ACTION_VIEW"
     * "geo:0,0?q=[纬度],[经度](label)"
     *
     * @param context 上下文对象
     * @param label   标识
     * @param lat     纬度
     * @param lng     经度
     */
    public static void openMap2Navigate(@NonNull Context context, double lat, double lng, String label) {

        // Example: lat 31.2, lng 121.5, label "Hotel" gives geo:0,0?q=31.2,121.5(Hotel). Invalid
        // coordinates are left out, leaving only the label or an empty query.
        StringBuilder sb = new StringBuilder("geo:0,0?q=");
        if (isValidLatLng(lat, lng)) {
            sb.append(lat).append(",").append(lng);
        }

        if (!TextUtils.isEmpty(label)) {
            sb.append("(").append(label).append(")");
        }

        // When no app handles the URI, startActivity throws. The exception is caught and printed
        // instead of being passed to the caller.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置指定的经纬度并跳转。
     * <p>
     * Context.startActivity(Intent)方法跳转指定的经纬度。
     * 其中，Intent的参数如下：
     * "Intent.ACTION_VIEW"
     * "geo:lat,lng"
     *
     * @param context 上下文对象
     * @param lat     纬度
     * @param lng     经度
     */
    public static void openMap2Navigate(@NonNull Context context, double lat, double lng) {
        try {
            // Locale.US keeps a dot as the decimal separator, and %f writes six decimals, as in
            // geo:31.200000,121.500000. Failures are ignored without output.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(Locale.US, "geo:%f,%f", lat, lng))));
        } catch (Exception ex) {
        }
    }

    /**
     * Context.startActivity(Intent)方法跳转指定的查询内容。
     * 其中，Intent的参数如下：
     * "Intent.ACTION_VIEW"
     * "geo:0,0?q=[查询数据]"
     *
     * @param context 上下文对象
     * @param query   查询数据
     */
    public static void openMap2Navigate(@NonNull Context context, String query) {
        try {
            // The query is inserted into the URI as given. Locale.US fixes the formatting, and
            // launch failures are printed.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(Locale.US, "geo:0,0?q=%s", query))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断经纬度是否正确
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 是则返回true而否则返回false。
     */
    public static boolean isValidLatLng(double latitude, double longitude) {

        // 经纬度默认数据校验
        if ((latitude == -1.0 && longitude == -1.0) || (latitude == 0.0 && longitude == 0.0)) {
            return false;
        }

        // 经纬度值校验
        if (latitude > 90 || latitude < -90) {
            return false;
        }

        // The bounds are inclusive, so exactly ±90 and ±180 pass. Only the two exact pairs checked
        // above are rejected as defaults, so a point like (0, 5) is valid.
        if (longitude > 180 || longitude < -180) {
            return false;
        }

        return true;
    }

    /**
     * 判断经纬度是否有效
     *
     * @param latLng 经纬度
     * @return 有效返回true，否则返回false
     */
    public static boolean isValidLatLng(@Nullable IBULatLng latLng) {
        // A null point is invalid.
        if (latLng == null) {
            return false;
        }
        return GeoUtils.isValidLatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * WebView使用Google时候，底层采用的WGS84的坐标系统
     * 很多其他服务是GCJ-02的坐标系统，因此在进行POI运算，距离运算的时候需要进行经纬度的转换
     *
     * @param ctripMapLatlng 经纬度
     * @return 转换后的经纬度
     */
    public static CtripMapLatLng convertGeoType(CtripMapLatLng ctripMapLatlng, MapType mapType) {
        // A null input returns null. Any other input is changed in place and returned as the same
        // object.
        if (ctripMapLatlng == null) {
            return null;
        }

        // For Google, mainland points become GCJ02 and all others become WGS84.
        if (mapType == MapType.GOOGLE) {
            if (isMainlandLocation(ctripMapLatlng)) {
                ctripMapLatlng.convertGCJ02LatLng();
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }
        } else if (mapType == MapType.BAIDU) {
            // 百度  WGS  港澳请求国内
            if (isMainlandLocation(ctripMapLatlng) || isHongkongLocation(ctripMapLatlng) || isMacauLocation(ctripMapLatlng)) {
                // The converted point comes back as a separate LatLng, so its values and the BD09
                // type are copied onto the original object. Taiwan is not in this region list,
                // unlike in convertGeoTypeV2.
                LatLng pt = ctripMapLatlng.convertBD02LatLng();
                ctripMapLatlng.setLatitude(pt.latitude);
                ctripMapLatlng.setLongitude(pt.longitude);
                ctripMapLatlng.setCoordinateType(GeoType.BD09);
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }

        } else if (mapType == MapType.GAODE) {
            //高德 WGS 港澳请求国内
            if (isMainlandLocation(ctripMapLatlng) || isHongkongLocation(ctripMapLatlng) || isMacauLocation(ctripMapLatlng)) {
                ctripMapLatlng.convertGCJ02LatLng();
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }
        }

        return ctripMapLatlng;
    }

    public static void convertGeoTypeForRouteModel(CtripMapRouterModel routerModel, MapType mapType){
        // routerModel must be non-null. Start and end are converted independently, and a null
        // endpoint stays null.
        routerModel.mStartLatLng = convertGeoType(routerModel.mStartLatLng, mapType);
        routerModel.mEndLatLng = convertGeoType(routerModel.mEndLatLng, mapType);
    }

    /**
     * google地图时，国内坐标转成GCJ02，国外坐标转成WGS84；其他地图不处理
     * @param mapModel 打点model
     */
    public static void convertGeoTypeForModel(IMapView mapView, CtripMapMarkerModel mapModel){
        // Only a CGoogleMapView triggers conversion. Other views leave mCoordinate untouched.
        if (mapView instanceof CGoogleMapView) {//如果当前是使用google 做的地图 则需要进行处理
            if(GeoUtils.isMainlandLocation(mapModel.mCoordinate)) {
                mapModel.mCoordinate.convertGCJ02LatLng();
            } else {
                mapModel.mCoordinate.convertWGS84LatLng();
            }
        }
    }

    public static boolean isMainlandLocation(CtripMapLatLng location) {
        // CTCoordinate2D takes longitude first, the reverse of the getter order used elsewhere.
        CTCoordinate2D coordinate2D = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        return CTLocationUtil.isMainlandLocation(coordinate2D);
    }

    /**
     * 判断是不是台湾的位置
     * @param location 经纬度
     * @return 是则返回true，否则返回false
     */
    public static boolean isTaiwanLocation(CtripMapLatLng location) {
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        return CTLocationUtil.isTaiwanLocation(coordinate);
    }

    /**
     * 判断是否在香港区域内
     * @param location 位置
     * @return 是则返回true而否则返回false。
     */
    public static boolean isHongkongLocation(CtripMapLatLng location) {
        CTCoordinate2D coordinate2D = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        return CTLocationUtil.isHongkongLocation(coordinate2D);
    }

    /**
     * 是否在澳门区域内
     * @param location 位置
     * @return 是则返回true而否则返回false。
     */
    public static boolean isMacauLocation(CtripMapLatLng location) {
        CTCoordinate2D coordinate2D = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        return CTLocationUtil.isMacauLocation(coordinate2D);
    }

    /**
     * BD09 and every other type map to UNKNOWN.
     */
    public static CTCoordinateType getCoordinateTypeFromGeoType(GeoType geoType) {
        if (geoType == GeoType.GCJ02) {
            return CTCoordinateType.GCJ02;
        } else if (geoType == GeoType.WGS84) {
            return CTCoordinateType.WGS84;
        } else {
            return CTCoordinateType.UNKNOWN;
        }
    }

    public static GeoType getGeoTypeByMapType(CtripMapLatLng latLng, MapType mapType) {
        // Switching on a null mapType throws NullPointerException. Map types without a case, such
        // as TENCENT, return null.
        switch (mapType) {
            case GOOGLE:
                //google国内使用GCJ02，国外使用WGS84
                return isMainlandLocation(latLng) ? GeoType.GCJ02 : GeoType.WGS84;
            case GAODE:
                //高德国内及港澳使用GCJ02，其他使用WGS84
                return (isMainlandLocation(latLng) || isHongkongLocation(latLng) || isMacauLocation(latLng)) ? GeoType.GCJ02 : GeoType.WGS84;
            case BAIDU:
                return isMainlandLocation(latLng) ? GeoType.GCJ02 : GeoType.WGS84;
            default:
                return null;
        }
    }

    /**
     * The match ignores case, so "BD09" and "bd09" both give BD09. Any other string gives UNKNOWN,
     * and so does null, since equalsIgnoreCase returns false for it.
     */
    public static GeoType getGeoTypeFromStr(@NonNull String type) {
        if ("gcj02".equalsIgnoreCase(type)) {
            return GeoType.GCJ02;
        } else if ("wgs84".equalsIgnoreCase(type)) {
            return GeoType.WGS84;
        } else if ("bd09".equalsIgnoreCase(type)) {
            return GeoType.BD09;
        }
        return GeoType.UNKNOWN;
    }

    /**
     * GCJ02, UNKNOWN and null all fall to COMMON.
     */
    public static CtripLatLng.CTLatLngType getLatLngTypeFromGeoType(GeoType geoType) {
        if (geoType == GeoType.WGS84) {
            return CtripLatLng.CTLatLngType.GPS;
        } else if (geoType == GeoType.BD09) {
            return CtripLatLng.CTLatLngType.BAIDU;
        } else {
            return CtripLatLng.CTLatLngType.COMMON;
        }
    }




    /**
     * Same behaviour as the IMapView overload, for views implementing IMapViewV2.
     */
    public static void convertGeoTypeForModel(IMapViewV2 mapView, CtripMapMarkerModel mapModel){
        if (mapView instanceof CGoogleMapView) {//如果当前是使用google 做的地图 则需要进行处理
            if(GeoUtils.isMainlandLocation(mapModel.mCoordinate)) {
                mapModel.mCoordinate.convertGCJ02LatLng();
            } else {
                mapModel.mCoordinate.convertWGS84LatLng();
            }
        }
    }

    /**
     * This differs from convertGeoType in four ways: BD09 input is first turned into GCJ02 for
     * non-Baidu maps; the region tests carry the coordinate type; Taiwan joins the Baidu region
     * list; and TENCENT is handled.
     */
    public static CtripMapLatLng convertGeoTypeV2(CtripMapLatLng ctripMapLatlng, MapType mapType) {
        if (ctripMapLatlng == null) {
            return null;
        }
        //非百度地图时，bd09坐标先转成gcj02
        if (ctripMapLatlng.getCoordinateType() == GeoType.BD09 && mapType != MapType.BAIDU) {
            ctripMapLatlng.convertGCJ02LatLng();
        }

        // The coordinate is built after the BD09 step, so the region tests see the converted
        // values. A BD09 point that is still BD09 here, which can only happen for BAIDU, gets type
        // UNKNOWN.
        CTCoordinate2D coordinate2D = new CTCoordinate2D(ctripMapLatlng.getLongitude(), ctripMapLatlng.getLatitude());
        coordinate2D.setCoordinateType(getCoordinateTypeFromGeoType(ctripMapLatlng.getCoordinateType()));

        if (mapType == MapType.GOOGLE) {
            if(CTLocationUtil.isMainlandLocation(coordinate2D)) {
                ctripMapLatlng.convertGCJ02LatLng();
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }
        } else if (mapType == MapType.BAIDU) {
            // 百度  WGS  港澳台请求国内
            if (CTLocationUtil.isMainlandLocation(coordinate2D) || CTLocationUtil.isHongkongLocation(coordinate2D) || CTLocationUtil.isMacauLocation(coordinate2D) || CTLocationUtil.isTaiwanLocation(coordinate2D)) {
                LatLng pt = ctripMapLatlng.convertBD02LatLng();
                ctripMapLatlng.setLatitude(pt.latitude);
                ctripMapLatlng.setLongitude(pt.longitude);
                ctripMapLatlng.setCoordinateType(GeoType.BD09);
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }

        } else if (mapType == MapType.GAODE) {
            //高德 WGS 港澳请求国内
            if (CTLocationUtil.isMainlandLocation(coordinate2D) || CTLocationUtil.isHongkongLocation(coordinate2D) || CTLocationUtil.isMacauLocation(coordinate2D)) {
                ctripMapLatlng.convertGCJ02LatLng();
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }
        }else if (mapType == MapType.TENCENT) {
            //腾讯 WGS 港澳请求国内
            if (CTLocationUtil.isMainlandLocation(coordinate2D) || CTLocationUtil.isHongkongLocation(coordinate2D) || CTLocationUtil.isMacauLocation(coordinate2D)) {
                ctripMapLatlng.convertGCJ02LatLng();
            } else {
                ctripMapLatlng.convertWGS84LatLng();
            }
        }

        // Map types matched by no branch return the point with only the BD09 step applied.
        return ctripMapLatlng;
    }
}
