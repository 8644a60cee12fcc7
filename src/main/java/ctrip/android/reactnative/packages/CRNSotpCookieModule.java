/*
 * Copies every cookie CookieManager holds into a flat key-to-value map and returns it
 * synchronously, so JS can read SOTP cookies without a callback.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.business.comm.CookieManager;
import ctrip.business.model.header.Extention;

import java.util.List;

/**
 * Synchronous SOTP cookie read exposed to JS as "SOTPCookieModule"; the SOTPCookie plugin sets
 * cookies through callbacks.
 */
public class CRNSotpCookieModule extends ReactContextBaseJavaModule {
    private static final String NAME = "SOTPCookieModule";

    public CRNSotpCookieModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Every SOTP cookie as key and value; a later cookie with the same key wins.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getSOTPCookie() {
        // The map is created before the lookup, so a null cookie list still returns an empty map
        // and never null.
        WritableNativeMap result = new WritableNativeMap();
        List<Extention> allCookie = CookieManager.getInstance().getAllCookies();
        if (allCookie != null) {
            for (Extention extension : allCookie) {
                // putString overwrites, so list order decides. For example, cookies keyed "a" with
                // values "1" and then "2" reach JS as a = "2".
                result.putString(extension.Key, extension.Value);
            }
        }
        return result;
    }
}
