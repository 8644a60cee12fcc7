// Stand-in for the React-Native host (no JS engine, no layout engine): the context of one React
// instance: its activity, its modules, and the JS modules it calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    private CatalystInstance catalystInstance;
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return getCatalystInstance().getJSModule(jsInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return getCatalystInstance().getNativeModule(nativeModuleInterface);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /** The host's activity came to the front. */
    public void onHostResume(Activity activity) {
        // Only the activity is remembered. React Native's onHostResume also sets the lifecycle
        // state and tells the registered lifecycle listeners.
        currentActivity = new WeakReference<>(activity);
    }

    /** The host's activity went to the back; the stand-in runs no JS timers to hold. */
    public void onHostPause() {
    }

    /** Work for the native modules' thread: the stand-in's modules run on the caller's thread. */
    public void runOnNativeModulesQueueThread(Runnable runnable) {
        runnable.run();
    }

    /** The host's activity is gone. */
    public void onHostDestroy() {
        currentActivity = null;
    }
}
