/*
 * Wraps the Baidu map SDK. It turns CtripLatLng points in COMMON, GPS or Baidu form into Baidu
 * LatLng, parses coordinate strings, converts meter offsets to degrees, measures distances and
 * adds markers to a BaiduMap. updateMapStatus, getDistance and both marker methods route every
 * position through convertCtripLatLngToBaidu, so a wrongly tagged type shifts markers and
 * distances alike. No state is shared: each conversion builds its own CoordinateConverter. SDK
 * setup goes through initBaiduSDK, which swallows failures.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * General Map utility
 */
public class CtripBaiduMapUtil {

    /**
     * Earth radius in meters, used by the two helpers that turn offsets into degrees.
     */
    private static final double EARTH_R = 6378137.0d;
    /**
     * Pi times 3000/180, the factor inside convertBaiduToAmap's sine and cosine corrections.
     */
    static final double x_pi = Math.PI * 3000.0 / 180.0;


    /**
     * Runs a COMMON-type point through the SDK converter to Baidu coordinates and wraps the result
     * in a CtripLatLng with the flag argument set to true.
     */
    public static CtripLatLng convertAmapDoubleLatLngToBaidu(Double targetLatitude, Double targetLongitude) {
        LatLng sourceLatlng = new LatLng(targetLatitude, targetLongitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        // sourceLatlng待转换坐标
        converter.coord(sourceLatlng);
        LatLng desLatLng = converter.convert();
        return new CtripLatLng(desLatLng.latitude, desLatLng.longitude, true);
    }


    public static CtripLatLng convertAmapStrLatLngToBaidu(String targetLatitude, String targetLongitude) {
        return convertAmapDoubleLatLngToBaidu(StringUtils.toDouble(targetLatitude), StringUtils.toDouble(targetLongitude));
    }


    /**
     * Returns [latitude, longitude] as strings, the reverse of CoordinateUtil's [lng, lat] arrays.
     */
    public static String[] convertAmapStrLatLngToBaiduArray(String targetLatitude, String targetLongitude) {
        CtripLatLng tempCtripLatLng = convertAmapStrLatLngToBaidu(targetLatitude, targetLongitude);
        return new String[]{String.valueOf(tempCtripLatLng.latitude), String.valueOf((tempCtripLatLng.longitude))};
    }


    /**
     * Exceptions are logged and swallowed, so a failed init does not stop the caller.
     */
    public static void initBaiduSDK(Context context) {
        try {
            SDKInitializer.initialize(context);
        } catch (Exception exp) {
            L.e("baiduMapSDK config failed with " + exp.getCause());
            L.exception(exp);
        }
    }


    public static LatLng convertAmapToBaidu(CtripLatLng coordinate) {
        if (coordinate == null)
            return null;

        // Points already tagged BAIDU are copied through; every other tag, GPS included, is
        // treated as COMMON here.
        if (coordinate.mCTLatLngType == CtripLatLng.CTLatLngType.BAIDU)
            return new LatLng(coordinate.latitude, coordinate.longitude);

        LatLng sourceLatlng = new LatLng(coordinate.latitude, coordinate.longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        // sourceLatlng待转换坐标
        converter.coord(sourceLatlng);
        return converter.convert();
    }

    public static LatLng convertGPSToBaidu(CtripLatLng coordinate) {
        if (coordinate == null)
            return null;

        // Checks the isBaiduLatLng flag rather than the type tag to decide whether to skip
        // conversion.
        if (coordinate.isBaiduLatLng)
            return new LatLng(coordinate.latitude, coordinate.longitude);

        LatLng sourceLatlng = new LatLng(coordinate.latitude, coordinate.longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatlng待转换坐标
        converter.coord(sourceLatlng);
        return converter.convert();
    }

    public static LatLng convertCtripLatLngToBaidu(CtripLatLng coordinate) {
        if (coordinate == null)
            return null;

        // COMMON and GPS each get their own SDK conversion, and BAIDU or any other tag is used as
        // is. A GPS point whose isBaiduLatLng flag is set also passes through unchanged, via
        // convertGPSToBaidu.
        if (coordinate.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) {
            return convertAmapToBaidu(coordinate);
        } else if (coordinate.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
            return convertGPSToBaidu(coordinate);
        } else {
            // 默认按照新模型返回(百度原坐标)
            return new LatLng(coordinate.latitude, coordinate.longitude);
        }
    }


    public static void updateMapStatus(BaiduMap baiduMap, CtripMarker marker) {
        if (baiduMap != null && marker != null) {
            // Moves the map center to the marker's position after converting it to Baidu
            // coordinates.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(convertCtripLatLngToBaidu(marker.getPosition())));
        }
    }


    /**
     * Gives the degrees of longitude spanned by offset meters at a latitude: 180*offset /
     * (PI*R*cos lat), since sin(90 - |lat|) equals cos lat. For 1000 m that is about 0.00898
     * degrees at lat 0 and about 0.01797 at lat 60. At lat ±90 the divisor is zero and the result
     * is infinite.
     */
    public static double calcLongitudeAtLatitude(double targetLatitude, double offset) {
        return (180 * offset) / (Math.PI * EARTH_R * Math.sin(degreesToRadian(90 - Math.abs(targetLatitude))));
    }


    /**
     * Degrees of latitude are the same everywhere, so targetLatitude plays no part; 1000 m gives
     * about 0.00898 degrees.
     */
    public static double calcLatitudeAtLongituide(double targetLatitude, double offset) {
        return (180 * offset) / (Math.PI * EARTH_R);
    }

    private static double degreesToRadian(double degrees) {
        return degrees * Math.PI / 180;
    }


    /**
     * Only NumberFormatException is caught; unparsable text yields null.
     */
    public static CtripLatLng convertStringToLatLng(String latitude, String longitude) {
        try {
            return new CtripLatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return null;
    }

    /**
     * Parses "lat|lng", and the split must give exactly two parts. "31.2|121.4" gives (31.2,
     * 121.4), while "31.2" or "31.2|121.4|0" gives null; any parse failure also gives null.
     */
    public static CtripLatLng convertStringToLatLng(String latitudeTimeLongtitude) {
        CtripLatLng result;
        if (TextUtils.isEmpty(latitudeTimeLongtitude))
            return null;
        else {
            String[] latLngItems = latitudeTimeLongtitude.split("\\|");
            if (latLngItems.length != 2) {
                return null;
            }
            try {
                result = new CtripLatLng(Double.valueOf(latLngItems[0]), Double.valueOf(latLngItems[1]));
                return result;
            } catch (Exception exp) {
                exp.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Uses the same BD09-to-GCJ02 arithmetic as CoordinateUtil.BD09ToGCJ02 but returns the result
     * with latitude first.
     */
    public static CtripLatLng convertBaiduToAmap(LatLng bdLL) {
        double x, y, z, theta;
        double gg_lon, gg_lat;
        x = bdLL.longitude - 0.0065;
        y = bdLL.latitude - 0.006;
        z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gg_lon = z * Math.cos(theta);
        gg_lat = z * Math.sin(theta);
        return new CtripLatLng(gg_lat, gg_lon);
    }


    public static double getDistance(CtripLatLng firstLocation, CtripLatLng secondLocation) {

        // Both points are brought into Baidu coordinates first, so inputs of mixed types are
        // measured in one system.
        return DistanceUtil.getDistance(convertCtripLatLngToBaidu(firstLocation), convertCtripLatLngToBaidu(secondLocation));
    }


    /**
     * Returns null when the map or position is missing, or when the icon or the converted position
     * is null; otherwise it adds the marker and wraps it. Anchor u and v are fractions of the
     * icon's width and height placed on the point, so 0.5, 1.0 puts the icon's bottom center
     * there.
     */
    public static CtripMarker addNormalMarkerByAnchor(BaiduMap baiduMap, CtripLatLng markerPosition, int iconId, float anchorU, float anchorV, Bundle extraBundle) {
        if (baiduMap != null && markerPosition != null && baiduMap != null) {

            LatLng latLng = convertCtripLatLngToBaidu(markerPosition);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(iconId);
            if (bitmapDescriptor != null && latLng != null) {

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor)
                        .anchor(anchorU, anchorV);
                if (extraBundle != null) {
                    markerOptions.extraInfo(extraBundle);
                }

                // addOverlay returns the general Overlay type; marker options produce a Marker,
                // hence the cast.
                Marker resultMarker = (Marker) baiduMap.addOverlay(markerOptions);
                logMarkerAdd("");
                return new CtripMarker(resultMarker);
            }
        }
        return null;
    }


    /**
     * Follows the same flow as addNormalMarkerByAnchor, but the icon is a bitmap drawn from
     * customMarker.
     */
    public static CtripMarker addSpecialMarkerByAnchor(BaiduMap baiduMap, CtripLatLng markerPosition, View customMarker, float anchorU, float anchorV, Bundle extraBundle) {
        if (baiduMap != null && markerPosition != null && baiduMap != null) {

            LatLng latLng = convertCtripLatLngToBaidu(markerPosition);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(customMarker);
            if (bitmapDescriptor != null && latLng != null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor)
                        .anchor(anchorU, anchorV);
                if (extraBundle != null) {
                    markerOptions.extraInfo(extraBundle);
                }
                Marker resultMarker = (Marker) baiduMap.addOverlay(markerOptions);
                logMarkerAdd("");
                return new CtripMarker(resultMarker);
            }
        }
        return null;
    }


    public static void refreshMap(BaiduMap baiduMap) {
        if (baiduMap != null) {
            // scroll by one pixel to refresh the map view
            baiduMap.setMapStatus(MapStatusUpdateFactory.scrollBy(1, 1));
        }
    }


    public static void logMarkerAdd(String BU) {
        Map<String, String> logInfo = new HashMap<>();
        logInfo.put("maptype", "baidu");
        logInfo.put("BU", BU);
    }


}
