/*
 * Plain holder with no behaviour or checks; nothing here converts between datums, so readers get
 * the three values exactly as JS sent them.
 */
package ctrip.business.crn.newmap.model;

/**
 * A point JS gives as the map's reference: latitude, longitude and the name of its datum
 * ("wgs84", "gcj02" or "bd09"); filled by field name from the JS map.
 */
public class SimpleCoordinateV2 {
    public double latitude;
    public double longitude;
    public String coordinateType;
}
