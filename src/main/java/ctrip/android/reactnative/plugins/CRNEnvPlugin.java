/*
 * Answers JS's getEnvType call with the name of the network environment that Env reports, as a
 * plugin reached through CRNPluginManager.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.reactnative.manager.CRNPluginManager;

/**
 * Tells JS which network environment the app runs against (plugin "Env").
 */
public class CRNEnvPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Env";
    }

    /**
     * Answers with the environment's name: "FAT", "UAT", "PRD" or "BAOLEI".
     */
    @CRNPluginMethod("getEnvType")
    public void getEnvType(Activity activity, String function, ReadableMap param, Callback callback) {
        // The environment name is passed to gotoCallback together with the success map; nothing
        // else is read from param.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), Env.getNetworkEnvType().getName());
    }
}
