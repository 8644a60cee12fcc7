/*
 * Answers two React Native bridge calls with A/B experiment data. Each request is converted into
 * parameter objects, and getABItem looks up one experiment by code through the shared
 * CtripABTestingManager instance and flattens the result into a WritableNativeMap. The
 * single-experiment call returns that map directly, while the multi call nests one such map per
 * experiment code. Success and failure both go back through CRNPluginManager.gotoCallback, with a
 * status map built first.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Map;

public class CRNABTestPlugin implements CRNPlugin {

    /**
     * ExpCode is written from the request before the lookup, so an unknown experiment still yields
     * a map holding just that code. When a result model exists, the model's expCode overwrites it
     * along with the other fields.
     */
    private WritableNativeMap getABItem(ABTestParams params) {
        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(params.expCode, params.statisticsMeta);
        WritableNativeMap abData = new WritableNativeMap();
        abData.putString("ExpCode", params.expCode);
        if (model != null) {
            abData.putString("ExpCode", model.expCode);
            abData.putString("BeginTime", model.beginTime);
            abData.putString("EndTime", model.endTime);
            abData.putString("ExpVersion", model.expVersion);
            abData.putString("ExpDefaultVersion", model.expDefaultVersion);
            abData.putBoolean("State", model.state);
            // If attrs cannot be converted, Attrs is left out of the map and ExpResult is still
            // written.
            try {
                abData.putMap("Attrs", ReactNativeJson.convertJsonToMap(model.attrs));
            } catch (Exception e) {
                // Ignore
            }
            abData.putString("ExpResult", model.expResult);
        }
        return abData;
    }

    @ProguardKeep
    public static class ABTestParams {
        public String expCode;
        /**
         * 用来打点的AB实验一些信息
         */
        public Map<String, Object> statisticsMeta;
    }

    @CRNPluginMethod("getABTestingInfo")
    public void getABTestingInfo(final Activity activity, final String functionName, final ReadableMap params, final Callback callback) {
        // A null result from the conversion is reported as a failure with the message no model.
        final ABTestParams model = ReactNativeJson.convertToPOJO(params, ABTestParams.class);
        if (model != null) {
            WritableNativeMap result = getABItem(model);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getABTestingInfo"), result);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("getABTestingInfo", "no model"));
        }
    }

    @ProguardKeep
    public static class MultiABTestParams {
        public List<ABTestParams> expData;
    }

    @CRNPluginMethod("getMultiABTestingInfo")
    public void getMultiABTestingInfo(final Activity activity, final String functionName, final ReadableMap params, final Callback callback) {
        final MultiABTestParams model = ReactNativeJson.convertToPOJO(params, MultiABTestParams.class);
        // Null params, a failed conversion, or a missing or empty expData list all end in the
        // failure callback; otherwise every entry is looked up.
        if (params != null && model != null && model.expData != null && !model.expData.isEmpty()) {
            WritableNativeMap result = new WritableNativeMap();

            for (ABTestParams data : model.expData) {
                WritableNativeMap abResult = getABItem(data);
                // Results are keyed by expCode, so two entries with the same code leave only the
                // later result; for example, entries A and A give a single key A.
                result.putMap(data.expCode, abResult);
            }

            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(functionName), result);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(functionName, "no model"));
        }
    }

    @Override
    public String getPluginName() {
        return "ABTesting";
    }
}
