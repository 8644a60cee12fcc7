/*
 * Dispatches commands that H5 pages send as a JSON array string. handle parses the array through
 * JSParameter into a function name and an optional argument, then switches on the name. It can
 * return the app's global info as JSON, end the process, or build a native alert dialog from a
 * JSON object. Only the getAppInfo branch sets a return value; every other branch, and any parse
 * or cast failure, returns the empty string. One instance is created lazily through a holder
 * class, and the handler keeps no mutable state.
 */
package ctrip.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.view.h5.HybridConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

public class AppCheckHandle {
    private static final String tag = "AppCheckHandle";

    /**
     * Holder-class idiom: the JVM initializes AppCheckHandleHolder, and so builds the single
     * instance, on the first call, without explicit locking.
     */
    public static AppCheckHandle getInstance() {
        return AppCheckHandleHolder.INSTANCE;
    }

    private static class AppCheckHandleHolder {
        private static AppCheckHandle INSTANCE = new AppCheckHandle();
    }

    /**
     * Reads title, content, cancelBt, okBt, okUrl and type from the object; a null object or no
     * current activity means nothing is shown.
     */
    private void showAlertDialog(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            final Activity currentActivity = FoundationContextHolder.getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String cancelBt = jsonObject.getString("cancelBt");
            String okBt = jsonObject.getString("okBt");
            final String okUrl = jsonObject.getString("okUrl");
            int type = jsonObject.getIntValue("type");
            // An absent or empty okBt falls back to the label OK.
            String okStr = TextUtils.isEmpty(okBt) ? "OK" : okBt;
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens okUrl in the activity that was captured when the dialog was built.
                    HybridConfig.getHybridUrlConfig().openUrl(currentActivity, okUrl, "");
                }
            });
            // The cancel button is added only when cancelBt is non-empty, so a payload without it
            // leaves OK as the only button.
            if (!TextUtils.isEmpty(cancelBt)) {
                builder.setNegativeButton(cancelBt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            // Touching outside never closes the dialog; the back key can cancel it only when type
            // is 1, and getIntValue gives 0 for a missing type.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(type == 1);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the analytics agent's global info to a JSON string for the H5 caller.
     */
    public String getAppInfo() {
        return JSON.toJSONString(UBTMobileAgent.getInstance().getGlobalInfo());
    }

    /**
     * Expects input such as ["showDialog", {...}]; ret stays empty unless the getAppInfo case
     * runs.
     */
    public String handle(String params) {
        String ret = "";
        try {
            JSParameter parameter = new JSParameter(params);
            String actionName = parameter.getFunctionName();
            // A name that matches no case leaves ret empty.
            switch (actionName) {
                case "getAppInfo"://获取App信息，返回给H5
                    ret = getAppInfo();
                    break;
                case "killApp"://关闭App
                    killApp();
                    break;
                case "log":
                    if (parameter.getParams() != null) {
                        JSON.toJSONString(parameter.getParams());
                    }
                    break;
                case "showDialog":
                    // A second element that is not a JSON object makes this cast throw, and the
                    // catch below turns that into an empty result.
                    showAlertDialog((JSONObject) parameter.getParams());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Element 0 of the array is the function name and element 1 the optional argument. Arrays of
     * any other length leave the name empty and params null, so ["a",1,2] dispatches nothing.
     */
    public static class JSParameter {
        private String functionName = "";
        private Object params = null;

        public JSParameter(String arrayStr) {
            if (!TextUtils.isEmpty(arrayStr)) {
                // parseArray throws on text that is not a JSON array; handle catches that.
                JSONArray array = JSON.parseArray(arrayStr);
                if (array != null) {
                    if (array.size() == 1) {
                        functionName = array.getString(0);
                    } else if (array.size() == 2) {
                        functionName = array.getString(0);
                        params = array.get(1);
                    }
                }
            }
        }

        public String getFunctionName() {
            return functionName;
        }

        public Object getParams() {
            return params;
        }
    }

    /**
     * The trace and debug log are written first because the process ends at killProcess.
     */
    public void killApp() {
        UBTLogUtil.logDevTrace("o_dynamicAppCheck_KillApp", null);
        LogUtil.d(tag, "FATAL EXCEPTION Kill App By AppCheck");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
