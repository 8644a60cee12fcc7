/*
 * Gives JS a blocking lookup of mobile config content by category. It calls
 * CtripMobileConfigManager on the calling JS thread and returns the stored text directly, with no
 * callback.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * Synchronous mobile config lookup exposed to JS as "MobileConfigModule"; the MobileConfig plugin
 * answers the same through a callback.
 */
public class CRNMobileConfigModule extends ReactContextBaseJavaModule {
    private static final String NAME = "MobileConfigModule";

    public CRNMobileConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The stored content of a config category, or null when none is stored.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMobileConfig(String category) {
        // isBlockingSynchronousMethod makes JS wait for this return value. A null model comes back
        // to JS as null rather than as an error, so JS must check for it.
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
        return configModel == null ? null : configModel.configContent;
    }
}
