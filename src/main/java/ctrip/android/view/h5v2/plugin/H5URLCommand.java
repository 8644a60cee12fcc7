/*
 * All parsing happens once in the constructor, and the getters only return what was parsed. The
 * one-argument form fills only getArgumentsDict and the two-argument form only getArgumentsDict2,
 * so callers must read the getter that matches the constructor they used.
 */
package ctrip.android.view.h5v2.plugin;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.foundation.util.LogUtil;

/**
 * The argument string of a bridge call from a page: a JSON object whose "callback_tagname" names
 * the callback the result goes back to and whose other keys are the call's arguments. In "fast"
 * mode only the fastjson form (getArgumentsDict2) is parsed.
 */
public class H5URLCommand {
    private String callbackTagName = "";
    private JSONObject argumentsDict;
    private com.alibaba.fastjson.JSONObject argumentsDict2;

    public H5URLCommand(String arguments) {
        try {
            argumentsDict = new JSONObject(arguments);
            callbackTagName = argumentsDict.optString("callback_tagname");
        } catch (JSONException | NullPointerException e) {
            LogUtil.e("H5URLCommand", "bad arguments: " + arguments);
        }
    }

    /**
     * The mode value is never read; passing any second argument selects fastjson parsing.
     */
    public H5URLCommand(String arguments, String mode) {
        try {
            argumentsDict2 = JSON.parseObject(arguments);
            // Example: {"callback_tagname":"cb1","a":1} gives tag cb1; without that key the tag
            // stays empty.
            if (argumentsDict2 != null && argumentsDict2.getString("callback_tagname") != null) {
                callbackTagName = argumentsDict2.getString("callback_tagname");
            }
        } catch (RuntimeException e) {
            LogUtil.e("H5URLCommand", "bad arguments: " + arguments);
        }
    }

    public String getCallbackTagName() {
        return callbackTagName;
    }

    public JSONObject getArgumentsDict() {
        return argumentsDict;
    }

    public com.alibaba.fastjson.JSONObject getArgumentsDict2() {
        return argumentsDict2;
    }
}
