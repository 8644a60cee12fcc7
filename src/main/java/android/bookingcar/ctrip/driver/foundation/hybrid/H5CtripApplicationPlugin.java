/*
 * Bridges the JavaScript openUrl call to a subclass: the command string is parsed into an
 * arguments dictionary, and its url and meta fields are forwarded to openUrlImpl.
 */
package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;

import org.json.JSONObject;

public abstract class H5CtripApplicationPlugin extends H5Plugin {
    public String TAG = "CtripApplication_a";

    public abstract void openUrlImpl(String url, JSONObject meta);

    @JavascriptInterface
    public void openUrl(String command) {
        JSONObject argumentsDict = new H5URLCommand(command).getArgumentsDict();
        if (argumentsDict != null) {
            // A missing url arrives as an empty string and a missing meta as null.
            openUrlImpl(argumentsDict.optString("url"), argumentsDict.optJSONObject("meta"));
        }
    }
}
