/*
 * Lets JavaScript set whether the hosting activity disables its screenshot feedback, from a
 * boolean "disable" parameter. Only a CtripBaseActivity host is accepted; other hosts and bad
 * parameters answer with a failed map. Every call, whatever its outcome, is logged as a dev trace
 * with its parameters.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Collections;

public class CRNScreenshotFeedbackPlugin implements CRNPlugin {

    /**
     * One constant serves as both the exposed method name and the function name in result maps, so
     * the two cannot drift apart.
     */
    private final static String fMethodDisableScreenshotFeedback = "disableScreenshotFeedback";

    @Override
    public String getPluginName() {
        return "ScreenshotFeedback";
    }

    @CRNPluginMethod(fMethodDisableScreenshotFeedback)
    public void disableScreenshotFeedback(Activity activity, String function, ReadableMap param, Callback callback) {
        if (activity instanceof CtripBaseActivity) {
            // "disable" must be present and truly boolean. A string such as "true" fails with
            // "noParam".
            if (param != null && param.hasKey("disable") && param.getType("disable") == ReadableType.Boolean) {
                boolean disable = param.getBoolean("disable");
                ((CtripBaseActivity) activity).setDisableScreenshotFeedback(disable);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(fMethodDisableScreenshotFeedback));
            } else {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(fMethodDisableScreenshotFeedback, "noParam"));
            }
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(fMethodDisableScreenshotFeedback, "notBaseActivity"));
        }
        // A null param is logged as an empty map.
        UBTLogUtil.logDevTrace("o_ScreenshotFeedback_plugin", param == null ? Collections.EMPTY_MAP : param.toHashMap());
    }
}
