/*
 * Holds the parameters for showing a map: a list of point markers, action item strings, navigation
 * options and an initial zoom level. Annotation keeps its marker style fields as raw strings and
 * turns them into CtripMapMarkerModel enums only when they are read; unknown, null or empty text
 * falls back to DEFAULT. Coordinate and Navigate are plain holders nested inside the parameters,
 * with Coordinate giving each Annotation its position.
 */
package ctrip.android.map.model;

import android.text.TextUtils;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * 地图参数
 **/
@ProguardKeep
public class MapParams {

    /**
     * One point marker. Style strings are kept raw and mapped to enums when read; hasAdded starts
     * false and calloutOnIndex starts at -1.
     */
    public static class Annotation {

        /**
         * 经纬度
         */
        private Coordinate coordinate;

        /**
         * 点的样式
         */
        private String type;

        /**
         * marker icon 类型，无法识别时取 default
         */
        private String icontype;

        /**
         * icon的样式：number、default，无法识别时取 default
         */
        private String iconstyle;

        /**
         * 点标记卡片类型，枚举值：
         * whiteWithButton、blueOneLine、normalOneLine、grayOneLine、white、whiteWithOrangeButton，
         * 无法识别时取默认
         */
        private String cardtype;

        /**
         * 点标记的标题
         */
        private String title;
        /**
         * 点标记的子标题
         */
        private String subtitle;

        /**
         * 按钮跳转链接
         */
        private String buttonJumpUrl;

        /**
         * 是否已经添加到地图上
         */
        private boolean hasAdded;

        /**
         * Null until setCoordinate runs; nothing here supplies a default position.
         */
        public Coordinate getCoordinate() {
            return coordinate;
        }

        /**
         * Matching is exact and case-sensitive: "blueOneLine" gives BLUE_ONE_LINE, but
         * "BlueOneLine", null or an empty string give DEFAULT. The TextUtils.isEmpty check comes
         * first because a switch on a null String throws NullPointerException.
         */
        public CtripMapMarkerModel.MarkerCardType getCardtype() {
            if (!TextUtils.isEmpty(cardtype)) {
                switch (cardtype) {
                    case "blueOneLine":
                        return CtripMapMarkerModel.MarkerCardType.BLUE_ONE_LINE;
                    case "whiteWithButton":
                        return CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON;
                    case "white":
                        return CtripMapMarkerModel.MarkerCardType.WHITE;
                    case "normalOneLine":
                        return CtripMapMarkerModel.MarkerCardType.NORMAL_ONE_LINE;
                    case "grayOneLine":
                        return CtripMapMarkerModel.MarkerCardType.GRAY_ONE_LINE;
                    case "whiteWithOrangeButton":
                        return CtripMapMarkerModel.MarkerCardType.WHITE_WITH_ORANGE_BUTTON;
                }
            }
            return CtripMapMarkerModel.MarkerCardType.DEFAULT;
        }


        /**
         * Only "number" yields NUMBER; "default" and every other value give DEFAULT.
         */
        public CtripMapMarkerModel.MarkerIconStyle getIconstyle() {
            if (!TextUtils.isEmpty(iconstyle)) {
                switch (iconstyle) {
                    case "default":
                        return CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
                    case "number":
                        return CtripMapMarkerModel.MarkerIconStyle.NUMBER;
                }
            }
            return CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        }

        /**
         * Each known key maps to one enum, for example "desPos" to DEST_POS and "minsu" to MINSU;
         * keys must match exactly as written, and anything else returns DEFAULT.
         */
        public CtripMapMarkerModel.MarkerIconType getIcontype() {
            if (!TextUtils.isEmpty(icontype)) {
                switch (icontype) {
                    case "commericalArea":
                        return CtripMapMarkerModel.MarkerIconType.COMMERICALAREA;
                    case "scenic":
                        return CtripMapMarkerModel.MarkerIconType.SCENIC;
                    case "food":
                        return CtripMapMarkerModel.MarkerIconType.FOOD;
                    case "hotel":
                        return CtripMapMarkerModel.MarkerIconType.HOTEL;
                    case "startPos":
                        return CtripMapMarkerModel.MarkerIconType.START_POS;
                    case "desPos":
                        return CtripMapMarkerModel.MarkerIconType.DEST_POS;
                    case "currentHotel":
                        return CtripMapMarkerModel.MarkerIconType.CURRENTHOTEL;
                    case "nearbyHotel":
                        return CtripMapMarkerModel.MarkerIconType.NEARBYHOTEL;
                    case "currentPos":
                        return CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
                    case "trainStation":
                        return CtripMapMarkerModel.MarkerIconType.TRAINSTATION;
                    case "bluePoing":
                        return CtripMapMarkerModel.MarkerIconType.BLUEPOING;
                    case "play":
                        return CtripMapMarkerModel.MarkerIconType.PLAY;
                    case "airport":
                        return CtripMapMarkerModel.MarkerIconType.AIRPORT;
                    case "traffic":
                        return CtripMapMarkerModel.MarkerIconType.TRAFFIC;
                    case "landMark":
                        return CtripMapMarkerModel.MarkerIconType.LANDMARK;
                    case "metro":
                        return CtripMapMarkerModel.MarkerIconType.METRO;
                    case "minsu":
                        return CtripMapMarkerModel.MarkerIconType.MINSU;
                    case "default":
                        return CtripMapMarkerModel.MarkerIconType.DEFAULT;
                    case "poi":
                        return CtripMapMarkerModel.MarkerIconType.POI;
                    case "cityCenter":
                        return CtripMapMarkerModel.MarkerIconType.CITY_CENTER;
                }
            }
            return CtripMapMarkerModel.MarkerIconType.DEFAULT;
        }

        /**
         * Returned as stored with no fallback, unlike the style getters above.
         */
        public String getButtonJumpUrl() {
            return buttonJumpUrl;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        /**
         * Only stored here; it changes only through setHasAdded.
         */
        public boolean hasAdded() {
            return hasAdded;
        }

        public void setButtonJumpUrl(String buttonJumpUrl) {
            this.buttonJumpUrl = buttonJumpUrl;
        }

        /**
         * Stored raw; getCardtype checks the value only when it is read.
         */
        public void setCardtype(String cardtype) {
            this.cardtype = cardtype;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCoordinate(Coordinate coordinate) {
            this.coordinate = coordinate;
        }

        public void setHasAdded(boolean hasAdded) {
            this.hasAdded = hasAdded;
        }

        public void setIconstyle(String iconstyle) {
            this.iconstyle = iconstyle;
        }

        public void setIcontype(String icontype) {
            this.icontype = icontype;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * 跟随点标记弹出的点标记的索引
         */
        private int calloutOnIndex = -1;

        /**
         * The value is stored and returned without any range check against the marker list.
         */
        public int getCalloutOnIndex() {
            return calloutOnIndex;
        }

        public void setCalloutOnIndex(int calloutOnIndex) {
            this.calloutOnIndex = calloutOnIndex;
        }
    }

    /**
     * Both fields are free strings; show is text rather than a boolean, so callers compare it as a
     * string.
     */
    public static class Navigate {

        /**
         * 导航方式
         */
        private String mode;

        /**
         * 是否显示导航按钮
         */
        private String show;

        public String getMode() {
            return mode;
        }

        public String getShow() {
            return show;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setShow(String show) {
            this.show = show;
        }
    }

    /**
     * Until set, latitude and longitude are 0.0 and type is null; nothing here converts between
     * coordinate systems.
     */
    public static class Coordinate {

        /**
         * 坐标类型
         */
        private String type;

        /**
         * 纬度
         */
        private double latitude;

        /**
         * 经度
         */
        private double longitude;



        public String getType() {
            return type;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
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

    /**
     * Null when never set; there is no empty-list default.
     */
    public List<Annotation> getAnnotationlist() {
        return annotationlist;
    }

    public List<String> getMapActionItem() {
        return mapActionItem;
    }

    public Navigate getNavigate() {
        return navigate;
    }

    /**
     * 点标记列表
     */
    private List<Annotation> annotationlist;

    private List<String> mapActionItem;

    private Navigate navigate;

    /**
     * 初始缩放级别，默认-1
     */
    private int initZoomLevel = -1;

    public void setAnnotationlist(List<Annotation> annotationlist) {
        this.annotationlist = annotationlist;
    }

    public void setMapActionItem(List<String> mapActionItem) {
        this.mapActionItem = mapActionItem;
    }

    public void setNavigate(Navigate navigate) {
        this.navigate = navigate;
    }

    /**
     * Stored as given, with no check against the map's zoom limits.
     */
    public int getInitZoomLevel() {
        return initZoomLevel;
    }

    public void setInitZoomLevel(int initZoomLevel) {
        this.initZoomLevel = initZoomLevel;
    }
}
