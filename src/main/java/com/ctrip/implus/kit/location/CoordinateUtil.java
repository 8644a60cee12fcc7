/*
 * Converts longitude/latitude pairs among the BD09, GCJ02 and WGS84 systems with closed-form
 * formulas and no SDK calls. The BD09 and GCJ02 conversions shift the point by fixed offsets and
 * apply small polar-coordinate corrections. The GCJ02 and WGS84 conversions share the polynomial
 * offsets from transformlat and transformlng, scale them to degrees with the ellipsoid radii at
 * the input latitude, and skip points outside the outOfChina box. Array results are ordered
 * longitude then latitude, while CtripLatLng results are built with latitude first.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;

/**
 * GCJ02 与 BD09 互转
 */
public class CoordinateUtil {

    /**
     * Pi scaled by 3000/180; it multiplies the coordinates inside the sine and cosine corrections
     * of the BD09 conversions.
     */
    private static double x_PI = 3.14159265358979324 * 3000.0 / 180.0;

    // π
    private static double PI = 3.14159265358979324;
    /// 长半轴赤道半径
    private static double EARTH_RADIUS = 6378245.0;
    /**
     * Squared eccentricity, paired with EARTH_RADIUS to get the meridian and prime-vertical radii
     * at a given latitude.
     */
    private static double ECCENTRICITY_SQUARED = 0.00669342162296594323;


    public static CtripLatLng currentLocation;

    /**
     * BD09 转 GCJ02
     */
    public static Double[] BD09ToGCJ02(Double lng, Double lat) {
        // Removes the fixed BD09 offsets and then works in polar form: radius z and angle theta
        // each get a small correction driven by the other axis, and the point is turned back into
        // x and y as [lng, lat].
        double x = lng - 0.0065;
        double y = lat - 0.006;

        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_PI);

        return new Double[]{Double.valueOf(z * Math.cos(theta)), Double.valueOf(z * Math.sin(theta))};
    }

    /**
     * GCJ02 转 BD09
     */
    public static Double[] GCJ02ToBD09(Double lng, Double lat) {
        // Runs the other direction: the corrections are added instead of subtracted and the fixed
        // offsets are applied last, so a round trip through BD09ToGCJ02 returns the input only
        // approximately.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_PI);

        return new Double[]{Double.valueOf(z * Math.cos(theta) + 0.0065), Double.valueOf(z * Math.sin(theta) + 0.006)};
    }


    /**
     * GCJ02 转 WGS84
     */
    public static CtripLatLng GCJ02ToWGS84(Double lng, Double lat) {

        // Points outside the box come back unchanged, only tagged as GPS.
        if (outOfChina(lng, lat)) {
            return new CtripLatLng(lat, lng, CtripLatLng.CTLatLngType.GPS);
        }

        L.d("nativeLocation", "before GCJ02ToWGS84 : " + lng + "," + lat);

        double dlat = transformlat(lng - 105.0, lat - 35.0);
        double dlng = transformlng(lng - 105.0, lat - 35.0);

        // Converts the polynomial offsets from meters to degrees. magic*sqrtmagic is (1 - e²
        // sin²lat)^1.5, so the latitude divisor is the meridian radius times PI and the longitude
        // divisor is the prime-vertical radius times cos(lat) times PI.
        double radlat = lat / 180.0 * PI;
        double magic = Math.sin(radlat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        dlat = (dlat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtmagic) * PI);
        dlng = (dlng * 180.0) / (EARTH_RADIUS / sqrtmagic * Math.cos(radlat) * PI);
        // The offset is evaluated at the GCJ02 point itself, and lat*2 - mglat equals lat - dlat,
        // so the offset is subtracted once rather than solved for exactly.
        double mglat = lat + dlat;
        double mglng = lng + dlng;

        L.d("nativeLocation", "after GCJ02ToWGS84 : " + (lng * 2 - mglng) + "," + (lat * 2 - mglat));
        return new CtripLatLng(lat * 2 - mglat, lng * 2 - mglng, CtripLatLng.CTLatLngType.GPS);
    }

    /**
     * WGS84 转 GCJ02
     */
    public static Double[] WGS84ToGCJ02(Double lng, Double lat) {
        // Computes the same offset as GCJ02ToWGS84 with the constants written inline, but adds it;
        // outside the box the input is returned as is.
        if (outOfChina(lng, lat)) {
            return new Double[]{lng, lat};
        } else {

            double dlat = transformlat(lng - 105.0, lat - 35.0);
            double dlng = transformlng(lng - 105.0, lat - 35.0);
            double radlat = (lat / 180.0d) * 3.14159265358979324d;
            double magic = Math.sin(radlat);
            magic = 1.0d - (0.00669342162296594323d * magic) * magic;
            double sqrtmagic = Math.sqrt(magic);
            return new Double[]{lng + ((dlng * 180.0d) / ((6378245.0d / sqrtmagic) * Math.cos(radlat) * 3.14159265358979324d)),
                    lat + ((dlat * 180.0d) / (((6378245.0d * (1.0d - 0.00669342162296594323d)) / (magic * sqrtmagic)) * 3.14159265358979324d))
            };
        }
    }


    /**
     * True when the point lies outside the rectangle of lng 72.004 to 137.8347 and lat 0.8293 to
     * 55.8271. For example, lng 116.4, lat 39.9 is inside, and lng 0, lat 51.5 is outside.
     */
    private static boolean outOfChina(Double lng, Double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * Builds the latitude offset from polynomial and sine terms; both callers pass lng - 105 and
     * lat - 35.
     */
    private static Double transformlat(double lng, double lat) {
        return -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng))
                + (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
    }

    /**
     * Longitude counterpart with its own coefficients; its last two groups of sine terms depend
     * only on the shifted longitude.
     */
    private static Double transformlng(double lng, double lat) {
        return 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng))
                + (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
    }
}
