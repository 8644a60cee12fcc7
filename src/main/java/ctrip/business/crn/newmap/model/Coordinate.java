/*
 * Holds a latitude/longitude pair with two optional coordinate-system strings and resolves them to
 * a GeoType. The coordinatetype field takes priority over type whenever it is non-empty. Both
 * lookups match "WGS84", "GCJ02" or "BD09" regardless of case, and any other value maps to
 * GeoType.UNKNOWN.
 */
package ctrip.business.crn.newmap.model;

import ctrip.foundation.util.StringUtil;
import ctrip.geo.convert.GeoType;

public class Coordinate {
    private String coordinatetype;
    private double latitude;
    private double longitude;
    private String type;

    public String getCoordinatetype() {
        return this.coordinatetype;
    }

    /**
     * A non-empty coordinatetype decides the result alone, with no fallback to type. For example,
     * coordinatetype "abc" with type "GCJ02" returns UNKNOWN.
     */
    public GeoType getGeoType() {
        if (!StringUtil.isEmpty(this.coordinatetype)) {
            return getGeoTypeV2();
        }
        if ("WGS84".equalsIgnoreCase(this.type)) {
            return GeoType.WGS84;
        }
        if ("GCJ02".equalsIgnoreCase(this.type)) {
            return GeoType.GCJ02;
        }
        if ("BD09".equalsIgnoreCase(this.type)) {
            return GeoType.BD09;
        }
        return GeoType.UNKNOWN;
    }

    public GeoType getGeoTypeV2() {
        if ("WGS84".equalsIgnoreCase(this.coordinatetype)) {
            return GeoType.WGS84;
        }
        if ("GCJ02".equalsIgnoreCase(this.coordinatetype)) {
            return GeoType.GCJ02;
        }
        if ("BD09".equalsIgnoreCase(this.coordinatetype)) {
            return GeoType.BD09;
        }
        return GeoType.UNKNOWN;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getType() {
        return this.type;
    }

    public void setCoordinatetype(String coordinatetype) {
        this.coordinatetype = coordinatetype;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setType(String type) {
        this.type = type;
    }
}
