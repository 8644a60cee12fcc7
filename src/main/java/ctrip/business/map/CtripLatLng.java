/*
 * Holds a latitude/longitude pair tagged with its coordinate system, whose enum maps to the names
 * bd09, wgs84 and gcj02. The other constructors delegate to the type-based one, which also sets
 * the boolean flag when the type is BAIDU. Both fields are public and can later be changed
 * independently of each other.
 */
package ctrip.business.map;

public class CtripLatLng {

    /**
     * 是否为百度地图专用的坐标类型
     */
    public boolean isBaiduLatLng = false;

    /**
     * Defaults to COMMON; getLatLngType reads this field, not isBaiduLatLng.
     */
    public CTLatLngType mCTLatLngType = CTLatLngType.COMMON;

    /**
     * 坐标系 顺序：[lat,lng]
     */
    public double latitude, longitude;

    /**
     * Same mapping as CTLatLngType.toString; a null type throws a NullPointerException at the
     * switch.
     */
    public String getLatLngType() {
        switch (mCTLatLngType) {
            case BAIDU:
                return "bd09";
            case GPS:
                return "wgs84";
            case COMMON:
            default:
                return "gcj02";
        }
    }

    public CtripLatLng(double latitude, double longitude) {
        this(latitude, longitude, CTLatLngType.COMMON);
    }

    /**
     * @param isBaiduLatLng 设置当前的坐标类型是否是百度专用的坐标 [lat, lng]
     */
    @Deprecated
    public CtripLatLng(double latitude, double longitude, boolean isBaiduLatLng) {
        // true maps to BAIDU and false to COMMON, so this constructor can never produce GPS.
        this(latitude, longitude,
                isBaiduLatLng ? CTLatLngType.BAIDU : CTLatLngType.COMMON);
    }

    /**
     * @param type 坐标类型
     */
    public CtripLatLng(double latitude, double longitude, CTLatLngType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        mCTLatLngType = type;
        if (type == CTLatLngType.BAIDU) {
            this.isBaiduLatLng = true;
        }
    }

    public enum CTLatLngType {
        COMMON, BAIDU, GPS;

        @Override
        public String toString() {
            switch (this) {
                case BAIDU:
                    return "bd09";
                case GPS:
                    return "wgs84";
                case COMMON:
                default:
                    return "gcj02";
            }
        }
    }
}
