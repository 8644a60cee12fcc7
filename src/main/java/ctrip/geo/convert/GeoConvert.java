/*
 * Converts a latitude and longitude between WGS84, GCJ02 and BD09, always passing through GCJ02.
 * WGS84 to GCJ02 adds a shift that transformLat and transformLng compute. GCJ02 to WGS84 inverts
 * that shift by iteration. The BD09 steps rotate and scale the point in polar form around a fixed
 * offset. Invalid input yields a ConvertResult with a null point instead of an exception.
 */
package ctrip.geo.convert;

/**
 * Converts points between the WGS84, GCJ02 and BD09 datums.
 */
public class GeoConvert {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * A null or UNKNOWN datum, a latitude beyond ±90 or a longitude beyond ±180 gives a null
     * point. Exactly 90 or 180 is accepted. When from equals to, neither branch below fires and
     * the same numbers come back with the target datum.
     */
    public static ConvertResult convertByGeoPoint(double latitude, double longitude, GeoType from, GeoType to) {
        if (from == null || to == null || from == GeoType.UNKNOWN || to == GeoType.UNKNOWN
                || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return new ConvertResult(null);
        }
        // The array always holds {latitude, longitude}; every helper takes and returns that order.
        // For example, WGS84 to BD09 runs wgsToGcj and then gcjToBd, while GCJ02 to GCJ02 runs
        // neither.
        double[] p = {latitude, longitude};
        // Every conversion passes through GCJ02.
        if (from == GeoType.WGS84 && to != GeoType.WGS84) {
            p = wgsToGcj(p[0], p[1]);
        } else if (from == GeoType.BD09 && to != GeoType.BD09) {
            p = bdToGcj(p[0], p[1]);
        }
        // This second step always starts from a GCJ02 point: the input when from is GCJ02,
        // otherwise the result of the first step.
        if (to == GeoType.WGS84 && from != GeoType.WGS84) {
            p = gcjToWgs(p[0], p[1]);
        } else if (to == GeoType.BD09 && from != GeoType.BD09) {
            p = gcjToBd(p[0], p[1]);
        }
        return new ConvertResult(new GeoPoint(p[0], p[1], to));
    }

    private static double[] wgsToGcj(double lat, double lng) {
        // The polynomial and sine terms are evaluated around (105, 35) in longitude and latitude,
        // giving raw offsets that the next lines scale into degrees.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides each offset by a radius of curvature built from A and EE at this latitude: the
        // meridian radius for latitude, and the parallel radius (scaled by cos) for longitude.
        // This turns a length into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double[] gcjToWgs(double lat, double lng) {
        // Fixed-point iteration of the forward shift.
        double wLat = lat, wLng = lng;
        // Starts from the GCJ02 point as its guess, shifts the guess forward, and subtracts how
        // far the result lands from the target. Five rounds are always run, with no convergence
        // test.
        for (int i = 0; i < 5; i++) {
            double[] g = wgsToGcj(wLat, wLng);
            wLat -= g[0] - lat;
            wLng -= g[1] - lng;
        }
        return new double[]{wLat, wLng};
    }

    private static double[] gcjToBd(double lat, double lng) {
        // Treats longitude as x and latitude as y. It nudges the radius and angle by small sine
        // and cosine terms, then adds 0.006 to latitude and 0.0065 to longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] bdToGcj(double lat, double lng) {
        // Removes the offsets first, then subtracts the radius and angle terms evaluated on the
        // shifted values. A BD09 to GCJ02 to BD09 round trip therefore matches only approximately.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static double transformLat(double x, double y) {
        // Math.abs keeps the square root defined when x is negative, i.e. for longitudes west of
        // 105.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
