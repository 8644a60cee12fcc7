// Stand-in for the React-Native host (no JS engine, no layout engine): one React instance, built
// from its packages: its context, its bridge with the packages' modules (and a UIManagerModule over
// their view managers, and the ExceptionsManager that JS reports errors to), its CRN info. No JS bundle runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.ExceptionsManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.crn.instance.CRNInstanceInfo;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final CRNInstanceInfo crnInstanceInfo;
    private boolean destroyed;
    /** The global variables set for JS, by name. */
    public final Map<String, String> crnGlobalVariables = new HashMap<>();

    public ReactInstanceManager(Context context, List<ReactPackage> packages, CRNInstanceInfo crnInstanceInfo, boolean combineBundleMode,
                                NativeModuleCallExceptionHandler exceptionHandler) {
        this.crnInstanceInfo = crnInstanceInfo;
        // The context, bridge and modules are all built here in the constructor, so
        // getCurrentReactContext returns them at once. React Native's manager creates its context
        // in the background only after createReactContextInBackground, and returns null until
        // then.
        reactContext = new ReactApplicationContext(context);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage p : packages) {
            modules.addAll(p.createNativeModules(reactContext));
            viewManagers.addAll(p.createViewManagers(reactContext));
        }
        modules.add(0, new UIManagerModule(reactContext, viewManagers));
        modules.add(new ExceptionsManagerModule(reactContext, this));
        reactContext.initializeWithInstance(new CatalystInstance(modules, crnInstanceInfo, combineBundleMode, exceptionHandler));
        if (exceptionHandler != null) exceptionHandler.attachReactInstanceManager(this);
    }

    public ReactContext getCurrentReactContext() {
        return destroyed ? null : reactContext;
    }

    public CatalystInstance getCatalystInstance() {
        return destroyed ? null : reactContext.getCatalystInstance();
    }

    public Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    public CRNInstanceInfo getCRNInstanceInfo() {
        return crnInstanceInfo;
    }

    public boolean isReactInstanceDestroyed() {
        return destroyed;
    }

    public void setCRNGlobalVariable(String name, String value, boolean replace) {
        if (replace || !crnGlobalVariables.containsKey(name)) crnGlobalVariables.put(name, value);
    }

    /** The instance's load figures as "name:value" pairs. */
    public String getPerformanceStatisticResult() {
        if (crnInstanceInfo == null) return "";
        return "enterViewTime:" + crnInstanceInfo.enterViewTime + ",commonInstanceLoadFinishTime:" + crnInstanceInfo.commonInstanceLoadFinishTime;
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        reactContext.onHostDestroy();
        reactContext.getCatalystInstance().destroy();
    }
}
