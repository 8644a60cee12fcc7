/*
 * An immutable position with a haversine distance, whose toString follows the file's lon,lat,ts
 * order.
 */
package com.ctrip.ubt.mobile.metric.worm;

/**
 * A recorded position; one "lon,lat,ts" line of the GPS file.
 */
public class GPSModel {
    private static final double EARTH_RADIUS_METERS = 6371000d;
    private final double lon;
    private final double lat;
    private final long ts;

    public GPSModel(double lon, double lat, long ts) {
        this.lon = lon;
        this.lat = lat;
        this.ts = ts;
    }

    /** Great-circle distance to the other position, in meters. */
    public double getDistance(GPSModel other) {
        double dLat = Math.toRadians(other.lat - lat);
        double dLon = Math.toRadians(other.lon - lon);
        // a is the haversine term; atan2 of its roots gives the central angle, and the angle times
        // the radius is the arc length. Positions one degree of latitude apart at equal longitude
        // come out at about 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(other.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public String toString() {
        return lon + "," + lat + "," + ts;
    }
}
