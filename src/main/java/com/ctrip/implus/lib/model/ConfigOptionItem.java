/*
 * Groups a list of ConfigOptionDetail entries under an owner type and an owner code. Plain getters
 * and setters store the fields as given, and toString renders them for logging.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class ConfigOptionItem {

    private String ownerType;
    private String ownerCode;
    /**
     * Each element is a ConfigOptionDetail; the field is null until setVenOptionList is called.
     */
    private List<ConfigOptionDetail> venOptionList;

    public String getOwnerCode() {
        return ownerCode;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public List<ConfigOptionDetail> getVenOptionList() {
        return venOptionList;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setVenOptionList(List<ConfigOptionDetail> venOptionList) {
        this.venOptionList = venOptionList;
    }

    @Override
    public String toString() {
        // The output is labelled ConfigOption and prints the list through List.toString.
        // ConfigOptionDetail does not override toString, so each detail shows as its class name
        // and hash. A null list prints as null.
        return "ConfigOption{" +
                "ownerType='" + ownerType + '\'' +
                ", ownerCode='" + ownerCode + '\'' +
                ", venOptionList=" + venOptionList +
                '}';
    }
}
