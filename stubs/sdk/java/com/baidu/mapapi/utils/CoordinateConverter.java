// Stand-in for the Baidu map SDK's CoordinateConverter (com.baidu.mapapi.utils): GPS (WGS84) or
// COMMON (GCJ02) coordinates into BD09, computed by the project's GeoConvert.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

public class CoordinateConverter {
    public enum CoordType {
        GPS,
        COMMON
    }

    private CoordType from = CoordType.GPS;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        if (coord == null) {
            return null;
        }
        ConvertResult result = GeoConvert.convertByGeoPoint(coord.latitude, coord.longitude,
                from == CoordType.GPS ? GeoType.WGS84 : GeoType.GCJ02, GeoType.BD09);
        return result.geoPoint == null ? null : new LatLng(result.geoPoint.latitude, result.geoPoint.longitude);
    }
}
