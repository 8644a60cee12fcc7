/*
 * Holds the settings a map view is created with: starting point and zoom, zoom bounds, business
 * type, language region, country code, a key list and a clear-mode flag. The longitude and zoom
 * setters return the same instance, so those calls can be chained; the other setters return
 * nothing. Setters store values as given, so callers keep min <= initial <= max themselves.
 * getMapLatLng prefers an explicitly set point and otherwise builds one from the initial latitude
 * and longitude fields.
 */
package ctrip.android.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创建一个地图类所需要的相关参数类 Build-and-setters-style 创建块：map initial lat/long/zoom level etc.
 */
public class CMapProps implements Serializable {

    private double mInitialLat = 0.0;
    private double mInitialLng = 0.0;
    /**
     * Defaults to 12, which lies between the default bounds of 3 and 20.
     */
    private double mInitalZoomLevel = 12;
    private int mMaxZoomLevel = 20;
    private int mMinZoomLevel = 3;
    private String mBizType = ""; // can be empty string
    /**
     * When non-null, getMapLatLng returns this object instead of one built from mInitialLat and
     * mInitialLng.
     */
    private CtripMapLatLng mapLatLng;
    private String mLanguageReg = "zh_CN";
    private String mCountryCode;
    private ArrayList<String> mGoogleKeys;
    private boolean clearMode;
    /**
     * Public field with no accessor, so it is read and written directly.
     */
    public int temType;

    public CMapProps setInitalLng(double initalLng) {
        mInitialLng = initalLng;
        return this;
    }

    public CMapProps setInitalZoomLevel(double initalZoomLevel) {
        mInitalZoomLevel = initalZoomLevel;
        return this;
    }

    public CMapProps setMaxZoomLevel(int maxZoomLevel) {
        mMaxZoomLevel = maxZoomLevel;
        return this;
    }

    public CMapProps setMinZoomLevel(int minZoomLevel) {
        mMinZoomLevel = minZoomLevel;
        return this;
    }

    public double getInitalZoomLevel() {
        return mInitalZoomLevel;
    }

    public int getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public int getMinZoomLevel() {
        return mMinZoomLevel;
    }


    public String getBizType() {
        return mBizType;
    }

    public void setBizType(String bizType) {
        mBizType = bizType;
    }

    /**
     * When no point is set, this builds a new object on every call and never stores it, so changes
     * to the result are lost. With nothing set, the result is (0.0, 0.0).
     */
    public CtripMapLatLng getMapLatLng() {
        CtripMapLatLng mapLatLng = this.mapLatLng;
        if (mapLatLng == null) {
            mapLatLng = new CtripMapLatLng();
            mapLatLng.setLatLng(mInitialLat, mInitialLng);
        }
        return mapLatLng;
    }

    public void setMapLatLng(CtripMapLatLng mapLatLng) {
        this.mapLatLng = mapLatLng;
    }

    public String getLanguageReg() {
        return mLanguageReg;
    }

    public void setLanguageReg(String languageReg) {
        mLanguageReg = languageReg;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setGoogleKeys(ArrayList<String> googleKeys) {
        mGoogleKeys = googleKeys;
    }

    public ArrayList<String> getGoogleKeys(){
        return mGoogleKeys;
    }
    /**
     * Returns a new mutable list on each call, so callers can change it without affecting later
     * calls. It is separate from the list stored by setGoogleKeys.
     */
    public static ArrayList<String> getLocalKeys(){
        final String[] KEYS = new String[]{
                "YOUR_GOOGLE_MAPS_API_KEY_1",
                "YOUR_GOOGLE_MAPS_API_KEY_2",
                "YOUR_GOOGLE_MAPS_API_KEY_3",
                "YOUR_GOOGLE_MAPS_API_KEY_4",
                "YOUR_GOOGLE_MAPS_API_KEY_5",
                "YOUR_GOOGLE_MAPS_API_KEY_6",
                "YOUR_GOOGLE_MAPS_API_KEY_7",
                "YOUR_GOOGLE_MAPS_API_KEY_8",
                "YOUR_GOOGLE_MAPS_API_KEY_9",
                "YOUR_GOOGLE_MAPS_API_KEY_10" };
        return new ArrayList<>(Arrays.asList(KEYS));
    }

    public boolean isClearMode() {
        return this.clearMode;
    }

    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
    }
}
