/*
 * A plain mutable holder that GeoConvert fills with a converted latitude, longitude and target
 * datum; nothing here checks ranges.
 */
package ctrip.geo.convert;

/**
 * A point in a given datum.
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public GeoType geoType;

    public GeoPoint(double latitude, double longitude, GeoType geoType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.geoType = geoType;
    }
}
