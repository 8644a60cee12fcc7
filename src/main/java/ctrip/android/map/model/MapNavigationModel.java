/*
 * Holds the inputs for a navigation request: start and end coordinates with their source labels,
 * the travel mode, the coordinate system type, and whether to start from the user's current
 * position. It is a plain bean with no logic. Every getter returns the stored value unchanged, and
 * nothing checks that coordinates and type agree.
 */
package ctrip.android.map.model;

import ctrip.android.map.CtripMapLatLng;
import ctrip.business.map.CtripLatLng;

/**
 * 封装地图导航的数据模型
 */

public class MapNavigationModel {

    /**
     * 坐标
     */
    private CtripMapLatLng fromCoordinate;
    private CtripMapLatLng toCoordinate;

    /**
     * 坐标来源
     */
    private String fromWhere;
    private String toWhere;

    /**
     * 导航的交通方式
     */
    private String navigationType;

    /**
     * 坐标系类型
     */
    private CtripLatLng.CTLatLngType coordinateType;

    /**
     * 起点是否从当前定位开始
     */
    private boolean navigateFromUserLocation;

    /**
     * Leaves every reference field null and navigateFromUserLocation false until setters run.
     */
    public MapNavigationModel() {
    }

    /**
     * coordinateType is not a parameter here and stays null unless setCoordinateType is called
     * afterwards.
     */
    public MapNavigationModel(CtripMapLatLng fromCoordinate, String fromWhere, CtripMapLatLng toCoordinate, String toWhere, String navigationType, boolean navigateFromUserLocation) {
        this.fromCoordinate = fromCoordinate;
        this.fromWhere = fromWhere;
        this.toCoordinate = toCoordinate;
        this.toWhere = toWhere;
        this.navigationType = navigationType;
        this.navigateFromUserLocation = navigateFromUserLocation;
    }

    /**
     * Null for objects built by either constructor until the setter runs, so callers must handle a
     * missing type.
     */
    public CtripLatLng.CTLatLngType getCoordinateType() {
        return coordinateType;
    }

    public CtripMapLatLng getFromCoordinate() {
        return fromCoordinate;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public String getNavigationType() {
        return navigationType;
    }

    public CtripMapLatLng getToCoordinate() {
        return toCoordinate;
    }

    public String getToWhere() {
        return toWhere;
    }

    /**
     * False unless set by the full constructor or the setter; the stored from coordinate is kept
     * either way.
     */
    public boolean isNavigateFromUserLocation() {
        return navigateFromUserLocation;
    }

    public void setCoordinateType(CtripLatLng.CTLatLngType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public void setFromCoordinate(CtripMapLatLng fromCoordinate) {
        this.fromCoordinate = fromCoordinate;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public void setNavigateFromUserLocation(boolean navigateFromUserLocation) {
        this.navigateFromUserLocation = navigateFromUserLocation;
    }

    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    public void setToCoordinate(CtripMapLatLng toCoordinate) {
        this.toCoordinate = toCoordinate;
    }

    public void setToWhere(String toWhere) {
        this.toWhere = toWhere;
    }
}
