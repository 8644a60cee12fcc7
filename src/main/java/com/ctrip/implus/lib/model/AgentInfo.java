/*
 * Holds one agent's profile and settings as plain fields with getters and setters. The settings
 * include business-type lists, display flags, locale data and a nested ConfigOptionInfo. The only
 * setter that alters its input is setCtripUid. The static helpers do not touch any instance.
 * serialExtStr packs an email and a locale name into one JSON text, and deserializeEmail and
 * deserializeLocaleName each read one of those keys back out. Callers move these values between
 * that text and the email and localeName fields themselves.
 */
package com.ctrip.implus.lib.model;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 座席人员信息
 */
public class AgentInfo {

    /**
     * Each list getter returns the stored list reference itself, so a caller that changes the
     * returned list changes this object's state.
     */
    private List<String> bizTypesAllowActiveWhenClose;//关闭时允许活动的业务类型集合
    private List<String> c2BCloseTransferMasterAgentBizTypes;//C2B场景下关闭允许转接主座席的业务类型集合
    private List<String> o2BNotAllowCloseBizTypes;//o2b场景下不允许关闭的业务类型集合
    private List<String> systemNotifyBizTypes;
    private long id;
    private String loginName;// 登录名
    private String agentRefId;
    private String ctripUid;// uid
    private String nickName;// 呢称
    private String avatar;// 头像
    private String email;//邮箱
    private String localeName;
    private int buId;
    private boolean isDisableSetting;
    private boolean isShowSingleChat;// 是否单聊
    private boolean isShowSystemNotify;//是否显示系统通知
    private String locale;//语言代码
    private List<String> url2CardDomains;
    private List<String> departments;//当前座席所属部门
    /**
     * Groups the option items for the agent, its service types and its skill groups; it stays null
     * until setConfigOptionInfo is called.
     */
    private ConfigOptionInfo configOptionInfo;

    public String getAgentRefId() {
        return agentRefId;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getBizTypesAllowActiveWhenClose() {
        return bizTypesAllowActiveWhenClose;
    }

    public int getBuId() {
        return buId;
    }

    public List<String> getC2BCloseTransferMasterAgentBizTypes() {
        return c2BCloseTransferMasterAgentBizTypes;
    }

    public ConfigOptionInfo getConfigOptionInfo() {
        return configOptionInfo;
    }

    public String getCtripUid() {
        return ctripUid;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public String getLocaleName() {
        return localeName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public List<String> getO2BNotAllowCloseBizTypes() {
        return o2BNotAllowCloseBizTypes;
    }

    public List<String> getSystemNotifyBizTypes() {
        return systemNotifyBizTypes;
    }

    public List<String> getUrl2CardDomains() {
        return url2CardDomains;
    }

    public boolean isDisableSetting() {
        return isDisableSetting;
    }

    public boolean isShowSingleChat() {
        return isShowSingleChat;
    }

    public boolean isShowSystemNotify() {
        return isShowSystemNotify;
    }

    public void setAgentRefId(String agentRefId) {
        this.agentRefId = agentRefId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBizTypesAllowActiveWhenClose(List<String> bizTypesAllowActiveWhenClose) {
        this.bizTypesAllowActiveWhenClose = bizTypesAllowActiveWhenClose;
    }

    public void setBuId(int buId) {
        this.buId = buId;
    }

    public void setC2BCloseTransferMasterAgentBizTypes(List<String> c2BCloseTransferMasterAgentBizTypes) {
        this.c2BCloseTransferMasterAgentBizTypes = c2BCloseTransferMasterAgentBizTypes;
    }

    public void setConfigOptionInfo(ConfigOptionInfo configOptionInfo) {
        this.configOptionInfo = configOptionInfo;
    }

    /**
     * The id passes through StringUtils.toLowerCase before it is stored, so getCtripUid returns
     * that result and not the raw argument.
     */
    public void setCtripUid(String ctripUid) {
        this.ctripUid = StringUtils.toLowerCase(ctripUid);
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public void setDisableSetting(boolean disableSetting) {
        isDisableSetting = disableSetting;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setO2BNotAllowCloseBizTypes(List<String> o2BNotAllowCloseBizTypes) {
        this.o2BNotAllowCloseBizTypes = o2BNotAllowCloseBizTypes;
    }

    public void setShowSingleChat(boolean showSingleChat) {
        isShowSingleChat = showSingleChat;
    }

    public void setShowSystemNotify(boolean showSystemNotify) {
        isShowSystemNotify = showSystemNotify;
    }

    public void setSystemNotifyBizTypes(List<String> systemNotifyBizTypes) {
        this.systemNotifyBizTypes = systemNotifyBizTypes;
    }

    public void setUrl2CardDomains(List<String> url2CardDomains) {
        this.url2CardDomains = url2CardDomains;
    }

    @Override
    public String toString() {
        // email, localeName and locale are left out of this text, so two agents that differ only
        // in those fields print the same.
        return "AgentInfo{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", agentRefId='" + agentRefId + '\'' +
                ", ctripUid='" + ctripUid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", buId=" + buId +
                ", isDisableSetting=" + isDisableSetting +
                ", isShowSingleChat=" + isShowSingleChat +
                ", isShowSystemNotify=" + isShowSystemNotify +
                ", systemNotifyBizTypes=" + systemNotifyBizTypes +
                ", c2BCloseTransferMasterAgentBizTypes=" + c2BCloseTransferMasterAgentBizTypes +
                ", o2BNotAllowCloseBizTypes=" + o2BNotAllowCloseBizTypes +
                ", bizTypesAllowActiveWhenClose=" + bizTypesAllowActiveWhenClose +
                ", url2CardDomains=" + url2CardDomains +
                ", departments=" + departments +
                ", configOptionInfo=" + configOptionInfo +
                '}';
    }

    /**
     * Returns null in three cases: the input is null or empty, the JSON has no "email" key, or
     * parsing throws. For example, {"email":"x","localeName":"y"} gives "x".
     */
    public static String deserializeEmail(String extStr) {
        if (TextUtils.isEmpty(extStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(extStr);
            if (jsonObject.has("email")) {
                return jsonObject.getString("email");
            }
        } catch (Exception e) {
            // Malformed text makes the JSONObject constructor throw; the error is logged here and
            // the method falls through to return null.
            L.exception(e);
        }
        return null;
    }

    /**
     * Works like deserializeEmail but reads the "localeName" key, so
     * {"email":"x","localeName":"y"} gives "y".
     */
    public static String deserializeLocaleName(String extStr) {
        if (TextUtils.isEmpty(extStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(extStr);
            if (jsonObject.has("localeName")) {
                return jsonObject.getString("localeName");
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    /**
     * Writes only the non-empty arguments, so ("x", null) gives {"email":"x"} and two empty
     * arguments give "{}". The keys match those read by deserializeEmail and
     * deserializeLocaleName, so the output round-trips through them.
     */
    public static String serialExtStr(String email, String localeName) {
        // This empty default is what comes back if building the JSON throws before the assignment
        // inside the try.
        String extStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            if (!TextUtils.isEmpty(localeName)) {
                jsonObject.put("localeName", localeName);
            }
            extStr = jsonObject.toString();
        } catch (Exception e) {
            L.exception(e);
        }
        return extStr;
    }
}
