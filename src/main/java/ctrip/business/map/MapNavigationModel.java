/*
 * Carries the start point, destination, place texts, business type, coordinate system and
 * navigation type of one map navigation request as a plain mutable bean with no logic. The full
 * constructor fills every field except navigateFromUserLocation, which stays false unless its
 * setter is called. With the no-argument constructor, any field not set afterwards reads as 0.0,
 * false or null.
 */
package ctrip.business.map;

/**
 * 地图导航model
 */
public class MapNavigationModel {
    /**
     * 导航起始点
     */
    private double fromLatitude;
    private double fromLongitude;

    /**
     * 导航起始点所在城市
     */
    private String fromWhere;


    /**
     * 是否从当前定位导航
     */
    private boolean navigateFromUserLocation;
    /**
     * These accessors for toWhere come before the field's declaration; Java allows a field to be
     * declared after the methods that use it.
     */
    public String getToWhere() {
        return toWhere;
    }

    public void setToWhere(String toWhere) {
        this.toWhere = toWhere;
    }

    /**
     * 导航目的所在城市
     */
    private String toWhere;


    /**
     * 导航终点
     */
    private double toLatitude;
    private double toLongitude;

    /**
     * 使用业务
     */
    private BusinessType businessType;

    /**
     * 坐标系
     */
    private CtripLatLng.CTLatLngType coordinateType;

    /**
     * 导航类型
     */
    private String navigationType;

    public MapNavigationModel() {
    }

    /**
     * Parameters come as start latitude, longitude and place text, then the same three for the
     * destination; navigateFromUserLocation is not among them.
     */
    public MapNavigationModel(double fromLatitude, double fromLongitude, String fromWhere, double toLatitude, double toLongitude, String toWhere, BusinessType businessType, CtripLatLng.CTLatLngType coordinateType, String navigationType) {
        this.fromLatitude = fromLatitude;
        this.fromLongitude = fromLongitude;
        this.fromWhere = fromWhere;
        this.toLatitude = toLatitude;
        this.toLongitude = toLongitude;
        this.toWhere = toWhere;
        this.businessType = businessType;
        this.coordinateType = coordinateType;
        this.navigationType = navigationType;
    }

    public double getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public double getFromLongitude() {
        return fromLongitude;
    }

    public void setFromLongitude(double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Defaults to false, since no constructor sets it.
     */
    public boolean isNavigateFromUserLocation() {
        return navigateFromUserLocation;
    }

    public void setNavigateFromUserLocation(boolean navigateFromUserLocation) {
        this.navigateFromUserLocation = navigateFromUserLocation;
    }

    public double getToLatitude() {
        return toLatitude;
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }

    public double getToLongitude() {
        return toLongitude;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    /**
     * Returns null when the value was never given; no default coordinate type is applied here.
     */
    public CtripLatLng.CTLatLngType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(CtripLatLng.CTLatLngType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public String getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    /**
     * Each business type carries a fixed integer code, 1 for NORMAL_TYPE and 2 for OVERSEA_TYPE,
     * returned by getValue.
     */
    public enum BusinessType {
        NORMAL_TYPE(1),
        OVERSEA_TYPE(2);

        private int value;

        BusinessType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
