/*
 * Detects signs that the stored device identity or recorded flows no longer match a single normal
 * device, and reports them as a debug trace. check runs allPolicy, which tries the model check,
 * then the manufacturer check, then the action-flow check, and stops at the first one that yields
 * a reason. The pv-flow check runs only after an action-flow reason is found. The model and
 * manufacturer checks share state with ConfigService's ubt_settings preferences, where each stores
 * the current Build value so a change is reported once.
 */
package com.ctrip.ubt.mobile.metric.worm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class WormsCheck {
    private static final String LOG_TAG = "UBTMobileAgent-WormsCheck";
    /**
     * Eagerly created singleton; the private constructor makes getInstance the only source of
     * instances.
     */
    private static WormsCheck INSTANCE = new WormsCheck();
    private static final String MANUFACTURER_KEY = "info_manuf";
    private static final String MODEL_KEY = "info_model";

    private WormsCheck() {
    }

    /**
     * 进入链路检测
     */
    private String actionFlowCheck(Context context){
        String actionFlowChange = "";
        if(UBTInitiator.getInstance().getCrashFlag()){
            return actionFlowChange;
        }
        String flow0 = ConfigService.getSettings(context, "actionFlow0", "");
        if(!TextUtils.isEmpty(flow0)){
            String flow1 = ConfigService.getSettings(context, "actionFlow1", "");
            if (flow0.equals(flow1)){
                String flow2 = ConfigService.getSettings(context, "actionFlow2", "");
                if(flow1.equals(flow2)) {
                    actionFlowChange = "action flow change:" + flow1;
                }
            }
        }
        return actionFlowChange;
    }

    /**
     * Builds the trace payload, where an empty map means nothing was found. It returns at the
     * first model or manufacturer reason, so a call that reports a model change leaves the stored
     * manufacturer unchecked until the next call.
     */
    private Map<String,String> allPolicy(Context context){
        Map<String,String> info = new HashMap<>();
        String reason = modelCheck(context);
        if (!TextUtils.isEmpty(reason)){
            info.put("reason",reason);
            return info;
        }
        reason = manufacturerCheck(context);
        if (!TextUtils.isEmpty(reason)){
            info.put("reason",reason);
            return info;
        }
        reason = actionFlowCheck(context);
        if (!TextUtils.isEmpty(reason)){
            info.put("reason",reason);
            // The pv flow is attached only as extra detail under an action-flow reason and is
            // never reported on its own.
            reason = pvFlowCheck(context);
            if (!TextUtils.isEmpty(reason)) {
                info.put("pvflow", reason);
            }
        }


        return info;
    }


    public static WormsCheck getInstance() {
        return INSTANCE;
    }

    /*
     *检查手机厂商
     */
    private String manufacturerCheck(Context context){
        String manufacturerChange = "";
        String manuf = ConfigService.getSettings(context, MANUFACTURER_KEY, "");
        if(!TextUtils.isEmpty(manuf)) {
            if (!manuf.equalsIgnoreCase(Build.MANUFACTURER)) {
                manufacturerChange = "manufacuturer change:" + manuf + "-" + Build.MANUFACTURER;
                ConfigService.updateSettings(context, MANUFACTURER_KEY, Build.MANUFACTURER);
            }
        }else{
            ConfigService.updateSettings(context, MANUFACTURER_KEY, Build.MANUFACTURER);
        }
        return manufacturerChange;
    }

    /*
     * 检查手机型号
     */
    private String modelCheck(Context context){
        String modelChange = "";
        String model = ConfigService.getSettings(context, MODEL_KEY, "");
        if(!TextUtils.isEmpty(model)) {
            if (!model.equalsIgnoreCase(Build.MODEL)) {
                modelChange = "model change:" + model + "-" + Build.MODEL;
                ConfigService.updateSettings(context, MODEL_KEY, Build.MODEL);
            }
        }else{
            ConfigService.updateSettings(context, MODEL_KEY, Build.MODEL);
        }
        return modelChange;
    }

    /**
     * pv流转链路检测
     */
    private String pvFlowCheck(Context context){
        String pvFlowChange = "";
        if(UBTInitiator.getInstance().getCrashFlag()){
            return pvFlowChange;
        }
        String flow0 = ConfigService.getSettings(context, "pvflow0", "");
        if(!TextUtils.isEmpty(flow0)){
            String flow1 = ConfigService.getSettings(context, "pvflow1", "");
            if (flow0.equals(flow1)){
                String flow2 = ConfigService.getSettings(context, "pvflow2", "");
                if(flow1.equals(flow2)) {
                    pvFlowChange = "pv flow change:" + flow1;
                }
            }
        }
        return pvFlowChange;
    }


    public void check(Context context) {
        Map<String,String> info = allPolicy(context);
        // Only a non-empty result is traced. The log line runs either way and prints null when
        // nothing was found.
        if (!info.isEmpty()) {
            UBTMobileAgent ubtMobileAgent = UBTMobileAgent.getInstance();
            ubtMobileAgent.debugTrace("sdk_app_worm_detect",info,null);
        }
        LogCatUtil.d(LOG_TAG,"reason is:"+info.get("reason"));

    }
}
