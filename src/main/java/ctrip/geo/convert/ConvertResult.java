/*
 * Holds the single output of GeoConvert.convertByGeoPoint, so callers must null-check geoPoint
 * before using it.
 */
package ctrip.geo.convert;

/**
 * Result of a datum conversion; geoPoint is null when the conversion could not be made.
 */
public class ConvertResult {
    public GeoPoint geoPoint;

    public ConvertResult(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }
}
