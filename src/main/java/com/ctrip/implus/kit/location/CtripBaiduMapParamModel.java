/*
 * Holds settings for a Baidu map: target coordinates that default to -181, outside any valid
 * degree range so an unset value stands apart from a real point, a zoom level of 12, and on/off
 * switches for gestures and map features.
 */
package com.ctrip.implus.kit.location;

/**
 * General Param Model for Baidu Map
 */
public class CtripBaiduMapParamModel {
    public double mTargetLatitude = -181d;
    public double mTargetLongitude = -181d;

    public float mZoom = 12f;

    public boolean mNeedZoomGestures = true;
    public boolean mNeedRotateGestures = false;
    public boolean mNeedCompass = false;
    public boolean mNeedOverlookGestures = false;
    public boolean mNeedMapPoi = true;
    public boolean mNeedScrollGestures = true;
    public boolean mShowZoomControls = false;
    public boolean mShowScale = true;
    public boolean mNeedBuildings = true;
}
