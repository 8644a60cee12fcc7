/*
 * Carries a customer's language, terminal channel, channel uid, time zone and source, and converts
 * them to and from JSON text with fastjson. obtainLanguageInfo parses text into an instance.
 * serialLanguageInfo writes an instance's five fields under keys that match the bean property
 * names, so its output can be parsed back by obtainLanguageInfo.
 */
package com.ctrip.implus.lib.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 语言信息
 */
public class LanguageInfo {

    private String lang;
    private String terminalChannel;
    private String terminalChannelUid;
    private String timeZone;
    private String customerSource;

    /**
     * Returns null for null or empty text. For any other text, fastjson maps the keys onto the
     * setters. There is no try block here, so an error from fastjson reaches the caller.
     */
    public static LanguageInfo obtainLanguageInfo(String languageStr) {
        if (TextUtils.isEmpty(languageStr)) {
            return null;
        }
        return JSON.parseObject(languageStr, LanguageInfo.class);
    }

    /**
     * A null argument gives null. Otherwise the five keys are written by hand under the same names
     * as the properties, which is what lets obtainLanguageInfo map them back.
     */
    public static String serialLanguageInfo(LanguageInfo languageInfo) {
        if (languageInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lang", languageInfo.getLang());
        jsonObject.put("terminalChannel", languageInfo.getTerminalChannel());
        jsonObject.put("terminalChannelUid", languageInfo.getTerminalChannelUid());
        jsonObject.put("timeZone", languageInfo.getTimeZone());
        jsonObject.put("customerSource", languageInfo.getCustomerSource());
        return jsonObject.toJSONString();
    }

    public String getCustomerSource() {
        return customerSource;
    }

    public String getLang() {
        return lang;
    }

    public String getTerminalChannel() {
        return terminalChannel;
    }

    public String getTerminalChannelUid() {
        return terminalChannelUid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setCustomerSource(String customerSource) {
        this.customerSource = customerSource;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTerminalChannel(String terminalChannel) {
        this.terminalChannel = terminalChannel;
    }

    public void setTerminalChannelUid(String terminalChannelUid) {
        this.terminalChannelUid = terminalChannelUid;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
