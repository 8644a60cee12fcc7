/*
 * Returns the UBT agent's current page data to JS synchronously. The Java string map is turned
 * into a React Native map by a fastjson round trip.
 */
package ctrip.android.reactnative.packages;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import ctrip.crn.utils.ReactNativeJson;

import java.util.Map;

/**
 * Synchronous UBT lookups exposed to JS as "UBTModule"; the UBT plugin answers the same through a
 * callback.
 */
public class CRNUBTModule extends ReactContextBaseJavaModule {
    private static final String NAME = "UBTModule";

    public CRNUBTModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The current page's UBT info, or null when there is no current page.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getCurrentPageInfo() {
        Map<String, String> currentPageData = UBTMobileAgent.getInstance().getCurrentPage();
        if (currentPageData == null) {
            return null;
        }
        // Serialising the map to a JSON string and parsing it again gives ReactNativeJson a parsed
        // JSON object to convert. For example, {"page":"home"} reaches JS as {page: "home"}.
        return ReactNativeJson.convertJsonToMap(JSON.parseObject(JSON.toJSONString(currentPageData)));
    }
}
