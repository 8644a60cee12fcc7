/*
 * Gson-mapped container for the currency list, the locale list and a timestamp, with
 * SerializedName fixing each JSON key. Both list getters return null when the JSON lacked that
 * key. Timestamp has no setter, so an object built in code keeps 0.
 */
package com.ctrip.ibu.localization.site.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SiteInfo implements Serializable {

    @Expose
    @SerializedName("currencyList")
    private List<IBUCurrency> currencyList;

    @Expose
    @SerializedName("localeList")
    private List<IBULocale> localeList;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Nullable
    public List<IBUCurrency> getCurrencyList() {
        return currencyList;
    }

    @Nullable
    public List<IBULocale> getLocaleList() {
        return localeList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCurrencyList(List<IBUCurrency> currencyList) {
        this.currencyList = currencyList;
    }

    public void setLocaleList(List<IBULocale> localeList) {
        this.localeList = localeList;
    }
}
