/*
 * Builds the status maps that plugin methods send back to JavaScript. Error maps carry status -1,
 * the function name and an "errorDesc" entry. Success maps carry status 0 and the function name,
 * with no "errorDesc" key.
 */
package com.ctrip.ibu.localization.plugin;

import com.facebook.react.bridge.WritableNativeMap;

public class IBURNPluginManager {

    public static WritableNativeMap buildStatusMap(int statusCode, String functionName, String errorDesc) {
        WritableNativeMap errorObj = new WritableNativeMap();
        errorObj.putInt("status", statusCode);
        errorObj.putString("function", functionName);
        errorObj.putString("errorDesc", errorDesc);
        return errorObj;
    }

    public static WritableNativeMap buildErrorMap(String functionName, String errorDesc) {
        return buildStatusMap(-1, functionName, errorDesc);
    }

    public static WritableNativeMap buildSuccessMap(String functionName) {
        WritableNativeMap errorObj = new WritableNativeMap();
        errorObj.putInt("status", 0);
        errorObj.putString("function", functionName);
        return errorObj;
    }
}
