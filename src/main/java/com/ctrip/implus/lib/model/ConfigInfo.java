/*
 * Carries the settings passed in when the SDK is configured, and every field except subEnv and
 * isNeedI18N is fixed once built. Three constructors each add parameters to the one before. A
 * field a constructor does not take keeps its Java default: null for ubtModeType and subEnv, false
 * for isNeedI18N. subEnv can only be given through its setter. isNeedI18N can be given through the
 * longest constructor or changed later.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;

public class ConfigInfo {

    private String appId;
    private String clientId;
    private boolean enableMsgNotify;
    private String channel;
    private String appVersion;
    private boolean isNeedI18N;
    private IMPlusEnv environment;
    /**
     * Each constructor assigns isDebug, so this initial false never survives construction.
     */
    private boolean isDebug = false;
    private UBTModeType ubtModeType;
    private String subEnv;


    /**
     * Leaves ubtModeType null and isNeedI18N false.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug, boolean enableMsgNotify, String channel) {
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
    }

    /**
     * Adds ubtModeType; isNeedI18N still stays false.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug, boolean enableMsgNotify, String channel, UBTModeType ubtModeType) {
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
        this.ubtModeType = ubtModeType;
    }

    /**
     * The only constructor that sets every field except subEnv.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug, boolean enableMsgNotify, String channel, UBTModeType ubtModeType, boolean isNeedI18N) {
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
        this.ubtModeType = ubtModeType;
        this.isNeedI18N = isNeedI18N;
    }

    /**
     * No constructor takes subEnv, so it stays null unless this setter is called.
     */
    public void setSubEnv(String subEnv) {
        this.subEnv = subEnv;
    }

    public String getSubEnv() {
        return subEnv;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientId() {
        return clientId;
    }

    public IMPlusEnv getEnvironment() {
        return environment;
    }

    public UBTModeType getUbtModeType() {
        return ubtModeType;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableMsgNotify() {
        return enableMsgNotify;
    }

    public boolean isNeedI18N() {
        return isNeedI18N;
    }

    public void setIsNeedI18N(boolean isNeedI18N) {
        this.isNeedI18N = isNeedI18N;
    }
}
