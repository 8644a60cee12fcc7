/*
 * Holds constants for external map app package names and coordinate parameter keys, and picks the
 * map and coordinate system for a location. getSuggestedMap wraps its choice in CTSuggestedMap,
 * pairing a CTMapType with the CTCoordinateType that map expects. CTMapType carries a description
 * and a numeric value.
 */
package ctrip.android.map.util;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;

public class CTMapUtil {
    /**
     * These are Android package names of external map apps.
     */
    public static final String PACKAGE_GOOGLE_MAP_NAME = "com.google.android.apps.maps";
    public static final String PACKAGE_BAIDU_MAP_NAME = "com.baidu.BaiduMap";
    public static final String PACKAGE_AUTONAVI_MAP_NAME = "com.autonavi.minimap";
    public static final String PACKAGE_TENCENT_MAP_NAME = "com.tencent.map";

    /**
     * These are parameter keys for latitude and longitude strings, with a separate pair carrying
     * the _google suffix.
     */
    public static final String  PARAM_LAT_STRING = "mGeoLatStr";
    public static final String  PARAM_LON_STRING = "mGeoLongStr";
    public static final String  PARAM_LAT_STRING_GOOGLE = "mGeoLatStr_google";
    public static final String  PARAM_LON_STRING_GOOGLE = "mGeoLongStr_google";
    /**
     * 地图类型枚举值
     */
    public enum CTMapType{
        /**
         * DEFAULT has value 0 and GOOGLE has value 1.
         */
        DEFAULT("Native百度地图", 0),//原生百度地图
        GOOGLE("WebView Google地图", 1); //Web Google地图


        private String mapDes = null;
        private int value = -1;

        CTMapType(String des, int val){
            setMapDes(des);
            setValue(val);
        }

        public String getMapDes() {
            return mapDes;
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are shared, so calling either setter changes the description or value for
         * every user of that constant.
         */
        public void setMapDes(String mapDes) {
            this.mapDes = mapDes;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 地图类型和坐标类型model
     */
    public static class CTSuggestedMap{
        public CTMapType mapType;
        public CTCoordinateType coordinateType;

        public CTSuggestedMap (CTMapType _mapType, CTCoordinateType _coordinateType) {
            this.mapType = _mapType;
            this.coordinateType = _coordinateType;
        }
    }

    /**
     * 获取基于经纬度 推荐使用的地图类型
     * @param location 经纬度
     */
    public static CTSuggestedMap getSuggestedMap(CTCoordinate2D location) {
        // Only domestic locations outside Taiwan get DEFAULT with GCJ02. Everything else,
        // including Taiwan, gets GOOGLE with WGS84.
        if (CTLocationUtil.isDemosticLocation( location )  && !CTLocationUtil.isTaiwanLocation(location)) {
            //国内（台湾除外）使用原生百度地图
            return new CTSuggestedMap(CTMapType.DEFAULT, CTCoordinateType.GCJ02);
        }

        //非国内使用web google地图
        return new CTSuggestedMap(CTMapType.GOOGLE, CTCoordinateType.WGS84);
    }

}
