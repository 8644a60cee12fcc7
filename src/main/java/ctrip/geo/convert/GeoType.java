/*
 * Each constant carries a name equal to its own identifier. GeoConvert refuses UNKNOWN, as it does
 * null, and returns no point for it.
 */
package ctrip.geo.convert;

/**
 * Datum of a coordinate: WGS84 (GPS), GCJ02 (China's shifted datum), BD09 (Baidu's datum).
 */
public enum GeoType {
    WGS84("WGS84"),
    GCJ02("GCJ02"),
    BD09("BD09"),
    UNKNOWN("UNKNOWN");

    private final String name;

    GeoType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
