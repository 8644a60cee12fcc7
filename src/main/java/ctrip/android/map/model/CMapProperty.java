/*
 * Mutable holder filled by the map code and read through OnMapPropertiesGetListener. The empty
 * constructor leaves center and bounds null and zoom and radius at 0, so a reader cannot tell an
 * unset value from zero.
 */
package ctrip.android.map.model;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapLatLngBounds;

/**
 * The state of a map view: its center, zoom level, visible bounds and the distance (metres) from
 * the center to the visible edge.
 */
public class CMapProperty {
    private CtripMapLatLng centerLatLng;
    /**
     * A double, so fractional zoom levels are kept.
     */
    private double zoomLevel;
    private CtripMapLatLngBounds visibleBound;
    /**
     * One distance from the center, not the width or height of the visible bounds.
     */
    private double screenRadius;

    public CMapProperty() {
    }

    public CMapProperty(CtripMapLatLng centerLatLng, double zoomLevel, CtripMapLatLngBounds visibleBound, double screenRadius) {
        this.centerLatLng = centerLatLng;
        this.zoomLevel = zoomLevel;
        this.visibleBound = visibleBound;
        this.screenRadius = screenRadius;
    }

    public CtripMapLatLng getCenterLatLng() {
        return centerLatLng;
    }

    public void setCenterLatLng(CtripMapLatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public CtripMapLatLngBounds getVisibleBound() {
        return visibleBound;
    }

    public void setVisibleBound(CtripMapLatLngBounds visibleBound) {
        this.visibleBound = visibleBound;
    }

    public double getScreenRadius() {
        return screenRadius;
    }

    public void setScreenRadius(double screenRadius) {
        this.screenRadius = screenRadius;
    }
}
