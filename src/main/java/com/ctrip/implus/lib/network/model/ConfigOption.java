/*
 * Network form of an agent configuration: an owner type and code plus a list of vendor options,
 * each made of a code, a value and a description. toBusinessModel turns the whole object into a
 * ConfigOptionItem and hands each entry to OptionInfo.toBusinessModel, which builds a
 * ConfigOptionDetail. The two conversions must stay in step when fields are added.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐席配置项
 */
public class ConfigOption {

    private String ownerType;

    private String ownerCode;

    private List<OptionInfo> venOptionList;

    public String getOwnerCode() {
        return ownerCode;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public List<OptionInfo> getVenOptionList() {
        return venOptionList;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setVenOptionList(List<OptionInfo> venOptionList) {
        this.venOptionList = venOptionList;
    }

    /**
     * Owner fields are always copied. The option list is set on the item only when the source list
     * is non-null and non-empty; for null or empty input the item keeps whatever list
     * ConfigOptionItem starts with. Null entries are skipped, so a source of [a, null, b] yields
     * two details.
     */
    public ConfigOptionItem toBusinessModel() {
        ConfigOptionItem item = new ConfigOptionItem();
        item.setOwnerCode(getOwnerCode());
        item.setOwnerType(getOwnerType());
        List<OptionInfo> venOptionInfoList = getVenOptionList();
        if (venOptionInfoList != null && venOptionInfoList.size() > 0) {
            List<ConfigOptionDetail> detailList = new ArrayList<>();
            for (OptionInfo option : venOptionInfoList) {
                if (option != null) {
                    detailList.add(option.toBusinessModel());
                }
            }
            item.setVenOptionList(detailList);
        }
        return item;
    }

    /**
     * Each OptionInfo in the list prints as its class name and hash, since OptionInfo does not
     * override toString.
     */
    @Override
    public String toString() {
        return "ConfigOption{" +
                "ownerType='" + ownerType + '\'' +
                ", ownerCode='" + ownerCode + '\'' +
                ", venOptionList=" + venOptionList +
                '}';
    }

    /**
     * One option of the vendor's configuration.
     */
    public static class OptionInfo {

        private String optionCode;
        private String optionValue;
        private String descriptions;

        public String getOptionCode() {
            return optionCode;
        }

        public void setOptionCode(String optionCode) {
            this.optionCode = optionCode;
        }

        public String getOptionValue() {
            return optionValue;
        }

        public void setOptionValue(String optionValue) {
            this.optionValue = optionValue;
        }

        public String getDescriptions() {
            return descriptions;
        }

        public void setDescriptions(String descriptions) {
            this.descriptions = descriptions;
        }

        /**
         * Copies the three strings one to one into a new ConfigOptionDetail on each call; null
         * values pass straight through.
         */
        public ConfigOptionDetail toBusinessModel() {
            ConfigOptionDetail detail = new ConfigOptionDetail();
            detail.setOptionCode(optionCode);
            detail.setOptionValue(optionValue);
            detail.setDescriptions(descriptions);
            return detail;
        }
    }
}
