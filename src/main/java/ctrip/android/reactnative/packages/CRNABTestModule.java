/*
 * Answers JavaScript A/B test lookups synchronously, for one experiment or for a list. Each
 * request map is converted to a params object. getABItem then asks CtripABTestingManager for that
 * experiment's result and flattens it into a map with fixed key names. Null input, a failed
 * conversion or an empty list gives null rather than an empty map.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Map;

public class CRNABTestModule extends ReactContextBaseJavaModule {


    /**
     * Holds one experiment request: the experiment code plus the statistics metadata passed along
     * with the lookup.
     */
    @ProguardKeep
    public static class ABTestParams {
        public String expCode;
        public Map<String, Object> statisticsMeta;
    }

    @ProguardKeep
    public static class MultiABTestParams {
        public List<ABTestParams> expData;
    }


    private static final String NAME = "ABTestingModule";

    public CRNABTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * ExpCode is always set, so the caller can tell which experiment the entry belongs to. The
     * other keys appear only when the manager returns a result model, so an unknown experiment
     * comes back as just its ExpCode.
     */
    private WritableNativeMap getABItem(ABTestParams item) {
        CtripABTestingManager.CtripABTestResultModel resultModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(item.expCode, item.statisticsMeta);
        WritableNativeMap mapEntry = new WritableNativeMap();
        mapEntry.putString("ExpCode", item.expCode);
        if (resultModel != null) {
            mapEntry.putString("BeginTime", resultModel.beginTime);
            mapEntry.putString("EndTime", resultModel.endTime);
            mapEntry.putString("ExpVersion", resultModel.expVersion);
            mapEntry.putString("ExpDefaultVersion", resultModel.expDefaultVersion);
            mapEntry.putBoolean("State", resultModel.state);
            // Attrs is left out when the JSON cannot be converted
            try {
                mapEntry.putMap("Attrs", ReactNativeJson.convertJsonToMap(resultModel.attrs));
            } catch (Exception e) {

            }
            mapEntry.putString("ExpResult", resultModel.expResult);
        }
        return mapEntry;
    }


    /**
     * Runs on the JS thread and returns the map directly to the caller; a request map that cannot
     * be converted yields null.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getABTestingInfo(ReadableMap data) {
        if (data == null) {
            return null;
        }
        ABTestParams params = ReactNativeJson.convertToPOJO(data, ABTestParams.class);
        if (params == null) {
            return null;
        }
        return getABItem(params);
    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getMultiABTestingInfo(ReadableMap data) {
        if (data == null) {
            return null;
        }

        MultiABTestParams params = ReactNativeJson.convertToPOJO(data, MultiABTestParams.class);
        if (params == null) {
            return null;
        }

        // params is null-checked here, like the single-item call.
        List<ABTestParams> conditions = params.expData;
        // An empty expData list returns null, the same as a missing one, not an empty map.
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < params.expData.size(); i++) {
            ABTestParams item = params.expData.get(i);
            WritableNativeMap mapEntry = getABItem(item);
            // Results are keyed by expCode, so two requests with the same code leave only the
            // later one's entry.
            map.putMap(item.expCode, mapEntry);
        }
        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
