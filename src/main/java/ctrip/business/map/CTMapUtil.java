/*
 * Picks the map view and coordinate system for a location, and holds the package names of external
 * map apps and the names of latitude and longitude parameters. getSuggestedMap applies one rule
 * from CTLocationUtil and wraps the result in a CTSuggestedMap.
 */
package ctrip.business.map;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;

public class CTMapUtil {
    /** 地图类型枚举 */
    public static enum CTMapType {
        /**
         * Each constant pairs a description with an integer code: DEFAULT is 0 and GOOGLE is 1.
         */
        DEFAULT("Native百度地图", 0), GOOGLE("WebView Google地图", 1);

        private String mapDes;
        private int value;

        private CTMapType(String mapDes, int value) {
            this.mapDes = mapDes;
            this.value = value;
        }

        public String getMapDes() {
            return mapDes;
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so these setters change the description or
         * code for every user of the constant.
         */
        public void setMapDes(String mapDes) {
            this.mapDes = mapDes;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /** 推荐地图及坐标类型 */
    public static class CTSuggestedMap {
        public CTMapType mapType;
        public CTCoordinateType coordinateType;

        public CTSuggestedMap(CTMapType mapType, CTCoordinateType coordinateType) {
            this.mapType = mapType;
            this.coordinateType = coordinateType;
        }
    }

    /** 根据经纬度规则推荐地图 */
    public static CTSuggestedMap getSuggestedMap(CTCoordinate2D location) {
        CTSuggestedMap map = null;
        // A location that is domestic and not in Taiwan gets the DEFAULT map with GCJ02
        // coordinates. Any other location, Taiwan included, gets GOOGLE with WGS84.
        if (CTLocationUtil.isDemosticLocation(location) && !CTLocationUtil.isTaiwanLocation(location)) {
            map = new CTSuggestedMap(CTMapType.DEFAULT, CTCoordinateType.GCJ02);
        } else {
            map = new CTSuggestedMap(CTMapType.GOOGLE, CTCoordinateType.WGS84);
        }
        return map;
    }

    // 百度地图apk
    public static final String PACKAGE_BAIDU_MAP_NAME = "com.baidu.BaiduMap";
    // 高德地图apk
    public static final String PACKAGE_AUTONAVI_MAP_NAME = "com.autonavi.minimap";
    // Google地图apk
    public static final String PACKAGE_GOOGLE_MAP_NAME = "com.google.android.apps.maps";
    // 腾讯地图apk
    public static final String PACKAGE_TENCENT_MAP_NAME = "com.tencent.map";
    // 经、纬度参数名
    public static final String PARAM_LAT_STRING = "mGeoLatStr";
    public static final String PARAM_LON_STRING = "mGeoLongStr";
    public static final String PARAM_LAT_STRING_GOOGLE = "mGeoLatStr_google";
    public static final String PARAM_LON_STRING_GOOGLE = "mGeoLongStr_google";
}
