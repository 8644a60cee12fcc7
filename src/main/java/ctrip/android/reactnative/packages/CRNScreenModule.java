/*
 * Reports the current activity's screen brightness to JS synchronously through DeviceUtil, using
 * -1 to mark that no activity is available.
 */
package ctrip.android.reactnative.packages;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import ctrip.foundation.util.DeviceUtil;

/**
 * Synchronous screen lookups exposed to JS as "ScreenModule"; the Screen plugin changes the
 * brightness through callbacks.
 */
public class CRNScreenModule extends ReactContextBaseJavaModule {
    private static final String NAME = "ScreenModule";

    public CRNScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The current activity's window brightness, or -1 when no activity is showing.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getScreenBrightness() {
        Activity activity = getCurrentActivity();
        // When getCurrentActivity is null, -1 is returned without calling DeviceUtil, so JS has to
        // treat -1 as "no reading".
        return activity == null ? -1 : DeviceUtil.getScreenBrightness(activity);
    }
}
