/*
 * Keeps SDK-wide setup state and runs startup. initializeUBT records the Environment, looks up two
 * view-tag resource ids, picks the dispatch URLs for that Environment and starts config loading.
 * Unless the agent is in restrict mode, it then installs the crash handler, starts the realtime
 * and normal Sender workers and begins the Collector's save task. The single, lazily created
 * instance also holds flags and settings that other components read through its getters, while
 * debug mode is kept in DispatcherContext config rather than in a field.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTContextCorrelation;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.service.CrashHandler;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.Sender;

public class UBTInitiator {

    private static class InstanceEnum{
        private static final UBTInitiator instance = new UBTInitiator();
    }

    public static UBTInitiator getInstance(){
        return InstanceEnum.instance;
    }

    public static final String IBUAPPID = "37";
    private Environment environment;
    private String defaultDispatchURL;
    private String defaultDispatchURL_HttpPost;
    private boolean needDebugLogWarning = true;
    private boolean disableGetMac = false;
    /**
     * Set once both senders are running, so later initV2Sender calls do not start a second pair.
     */
    private boolean ubtSenderStart = false;
    private boolean blockMainProcessCheck = false;
    private boolean overseaUrlTranform = false;

    private String mcdConfigAPPID = "";
    private String mcdConfigAPPVer = "999.000";
    private boolean usingMCDConfig = true;

    private boolean needDebugLog = true;
    private boolean crashFlag = false;

    private long connectErrTime = 0;
    private int ubtActionTagKeyId = 0;
    private int ubtActionTagKeyIdRN = 0;
    private UBTContextCorrelation dataCorrelation;
    private Sender realtimeSender;
    private Sender normalSender ;

    /**
     * Starts with time-based correlation, so isContextCorrelation returns false until
     * setDataCorrelation selects ContextTypeSection.
     */
    private UBTInitiator(){
        disableGetMac = false;
        dataCorrelation = UBTContextCorrelation.ContextTypeTime;
    }

    private void initDefaultDispatchURL(Environment env) {
        // Only PRD selects the production endpoints; any other value, including null, gets the
        // test endpoints for both URL fields.
        if (env == Environment.PRD) {
            defaultDispatchURL = "https://collect.example/bf.gif";
            defaultDispatchURL_HttpPost = "https://collect.example/bee/collect";
        } else {
            defaultDispatchURL = "http://collect-uat.example/bf.gif";
            defaultDispatchURL_HttpPost = "http://collect-uat.example/bee/collect";
        }
    }

    private void initv2(boolean createNewPv, boolean buildContext) {
        // Boot bookkeeping (saving the boot count and checking the local DB) runs on the thread
        // pool so the caller is not blocked; the sender start below runs either way.
        if (createNewPv) {
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DispatcherContext.getInstance().saveMainBootCount();
                    DBManager.checkLocalDBForAppBoot();
                }
            });
        }
        initV2Sender(buildContext);
    }

    /**
     * Asks each existing sender to reconnect its socket; the senders stay null until initV2Sender
     * has run with true, so a call before that does nothing.
     */
    public void closeSendersSocket(){
        if(realtimeSender!= null){
            realtimeSender.reconnectSocket();
        }
        if (normalSender!= null){
            normalSender.reconnectSocket();
        }
    }

    public long getConnectErrTime() {
        return connectErrTime;
    }

    public boolean getCrashFlag() {
        return crashFlag;
    }

    public UBTContextCorrelation getDataCorrelation() {
        return dataCorrelation;
    }

    public String getDefaultDispatchURL() {
        return defaultDispatchURL;
    }

    public String getDefaultDispatchURL_HttpPost() {
        return defaultDispatchURL_HttpPost;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getMcdConfigAPPID() {
        return mcdConfigAPPID;
    }

    public String getMcdConfigAPPVer() {
        return mcdConfigAPPVer;
    }

    public boolean getNeedDebugLog() {
        return needDebugLog;
    }

    public int getUBTActionTagKeyId() {
        return ubtActionTagKeyId;
    }

    public int getUBTActionTagKeyIdRN() {
        return ubtActionTagKeyIdRN;
    }

    public boolean getUBTDebugMode() {
        // Debug mode is stored under config key UBTDEBUG; only the value 1 means on, and a missing
        // key reads as 0.
        return DispatcherContext.getInstance().getConfigInt("UBTDEBUG", 0) == 1;
    }

    public void initV2Sender(boolean isOpen){
        // With isOpen false nothing starts and the sender fields keep their current values; each
        // Sender is handed to UBTThreadPool.execute together with the true flag.
        if (isOpen && !ubtSenderStart) {
            realtimeSender = new Sender(UBTPriorityType.REALTIME);
            normalSender = new Sender(UBTPriorityType.NORMAL);
            UBTThreadPool.execute(realtimeSender, true);
            UBTThreadPool.execute(normalSender, true);
            ubtSenderStart = true;
        }
    }

    public void initializeUBT(Context ctx, boolean createNewPv, Environment env, boolean buildContext) {
        try {
            this.environment = env;
            if (ctx != null) {
                // getIdentifier returns 0 when the package has no such id, which is also the
                // fields' default; with a null ctx the previous values are kept.
                ubtActionTagKeyId = ctx.getResources().getIdentifier("ubt_auto_action_tag_key", "id", ctx.getPackageName());
                ubtActionTagKeyIdRN = ctx.getResources().getIdentifier("react_test_id", "id", ctx.getPackageName());
            }
            initDefaultDispatchURL(env);
            // Config loading starts before the restrict-mode check, so the config and dispatch
            // URLs are set even when no database or sender is created.
            DispatcherContext.getInstance().startLoadConfig("");

            if (UBTMobileAgent.getInstance().isRestrictMode()) {   //silent mod 不建数据库
                return;
            }

            CrashHandler.getInstance().init(ctx);
            initv2(createNewPv, buildContext);
            Collector.getInstance().startSaveTask();
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    public boolean isBlockMainProcessCheck() {
        return blockMainProcessCheck;
    }

    public boolean isContextCorrelation() {
        return dataCorrelation == UBTContextCorrelation.ContextTypeSection;
    }

    public boolean isDisableGetMac() {
        return disableGetMac;
    }

    public boolean isNeedDebugLogWarning() {
        return needDebugLogWarning;
    }

    public boolean isOverseaUrlTranform() {
        return overseaUrlTranform;
    }

    public boolean isUsingMCDConfig() {
        return usingMCDConfig;
    }

    public void setBlockMainProcessCheck(boolean blockMainProcessCheck) {
        this.blockMainProcessCheck = blockMainProcessCheck;
    }

    public void setConnectErrTime(long connectErrTime) {
        this.connectErrTime = connectErrTime;
    }

    public void setCrashFlag(boolean crashFlag) {
        this.crashFlag = crashFlag;
    }

    public void setDataCorrelation(UBTContextCorrelation dataCorrelation) {
        this.dataCorrelation = dataCorrelation;
    }

    public void setDisableGetMac(boolean disableGetMac) {
        this.disableGetMac = disableGetMac;
    }

    public void setMcdConfigAPPID(String mcdConfigAPPID) {
        // Four specific ids are swapped for fixed replacement ids, compared ignoring case; for
        // example "1013" is stored as "5077". Any other value, including null, is stored
        // unchanged.
        if ("481001".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "99999999";
        } else if ("100000411".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "37";
        } else if ("5093".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "5109";
        } else if ("1013".equalsIgnoreCase(mcdConfigAPPID)) {
            this.mcdConfigAPPID = "5077";
        } else {
            this.mcdConfigAPPID = mcdConfigAPPID;
        }
    }

    public void setMcdConfigAPPVer(String mcdConfigAPPVer) {
        this.mcdConfigAPPVer = mcdConfigAPPVer;
    }

    public void setNeedDebugLog(boolean needDebugLog) {
        this.needDebugLog = needDebugLog;
    }

    public void setNeedDebugLogWarning(boolean needDebugLogWarning) {
        this.needDebugLogWarning = needDebugLogWarning;
    }

    public void setOverseaUrlTranform(boolean overseaUrlTranform) {
        this.overseaUrlTranform = overseaUrlTranform;
    }

    public void setUBTDebugMode(boolean isOpen) {
        // Writes the flag to config as "1" or "0" and mirrors it into needDebugLog; calling
        // setNeedDebugLog alone changes only the field, so getUBTDebugMode and getNeedDebugLog can
        // then disagree.
        DispatcherContext.getInstance().updateConfig("UBTDEBUG", isOpen ? "1" : "0");
        setNeedDebugLog(isOpen);
    }

    public void setUsingMCDConfig(boolean usingMCDConfig) {
        this.usingMCDConfig = usingMCDConfig;
    }

}
