/*
 * Carries one configuration option as three strings: a code, a value and a description. It has
 * plain accessors, and ConfigOptionItem groups a list of these under an owner type and an owner
 * code.
 */
package com.ctrip.implus.lib.model;

public class ConfigOptionDetail {

    private String descriptions;
    private String optionCode;
    private String optionValue;

    public String getDescriptions() {
        return descriptions;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

}
