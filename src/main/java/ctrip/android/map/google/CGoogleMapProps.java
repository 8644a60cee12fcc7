/*
 * Serializable settings for the Google map view: business type, country code, a key list, initial
 * center and zoom, zoom bounds, a clear-mode flag and a language tag. Defaults are center 0,0 and
 * zoom 18 within bounds 3 to 20, with language "zh_CN". The setters for center and zoom return
 * this so they can be chained; the other setters return nothing. No setter checks ranges, so a
 * minimum above the maximum, or an initial zoom outside the bounds, is stored as given.
 */
package ctrip.android.map.google;

import java.io.Serializable;
import java.util.ArrayList;

public class CGoogleMapProps implements Serializable {
    private String mBizType;
    private String mCountryCode;
    /**
     * Null until setGoogleKeys runs; the list is stored and returned as the same reference, so
     * later changes by the caller show through.
     */
    private ArrayList<String> mGoogleKeys;
    private double mInitalLat = 0.0d;
    private double mInitalLng = 0.0d;
    /**
     * The initial zoom is a double while the bounds are floats, and nothing keeps it between them.
     */
    private double mInitalZoomLevel = 18.0d;
    private float mMaxZoomLevel = 20.0f;
    private float mMinZoomLevel = 3.0f;
    private boolean clearMode;
    private String mLanguageReg = "zh_CN";

    public String getBizType() {
        return this.mBizType;
    }

    public String getCountryCode() {
        return this.mCountryCode;
    }

    public ArrayList<String> getGoogleKeys() {
        return this.mGoogleKeys;
    }

    public double getInitalLat() {
        return this.mInitalLat;
    }

    public double getInitalLng() {
        return this.mInitalLng;
    }

    public double getInitalZoomLevel() {
        return this.mInitalZoomLevel;
    }

    public String getLanguageReg() {
        return this.mLanguageReg;
    }

    public float getMaxZoomLevel() {
        return this.mMaxZoomLevel;
    }

    public float getMinZoomLevel() {
        return this.mMinZoomLevel;
    }

    public boolean isClearMode() {
        return this.clearMode;
    }

    public void setBizType(String bizType) {
        this.mBizType = bizType;
    }

    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setGoogleKeys(ArrayList<String> googleKeys) {
        this.mGoogleKeys = googleKeys;
    }

    public CGoogleMapProps setInitalLat(double initalLat) {
        this.mInitalLat = initalLat;
        return this;
    }

    public CGoogleMapProps setInitalLng(double initalLng) {
        this.mInitalLng = initalLng;
        return this;
    }

    public CGoogleMapProps setInitalZoomLevel(double initalZoomLevel) {
        this.mInitalZoomLevel = initalZoomLevel;
        return this;
    }

    public void setLanguageReg(String languageReg) {
        this.mLanguageReg = languageReg;
    }

    public CGoogleMapProps setMaxZoomLevel(float maxZoomLevel) {
        this.mMaxZoomLevel = maxZoomLevel;
        return this;
    }

    public CGoogleMapProps setMinZoomLevel(float minZoomLevel) {
        this.mMinZoomLevel = minZoomLevel;
        return this;
    }
}
