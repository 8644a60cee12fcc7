/*
 * Dispatches a Dart call by reflection. It scans the plugin's public methods, including inherited
 * ones, for one with the requested name that carries the marker annotation. It then invokes the
 * first match with the activity, engine, parameters and result.
 */
package ctrip.android.flutter.callnative;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A native plugin that Flutter pages call as "pluginName/methodName": the call goes to the
 * plugin's {@link CTFlutterPluginMethod} method of that name.
 */
public abstract class CTBaseFlutterPlugin {

    public abstract String getPluginName();

    /** Runs one call from Dart; a name with no such method answers notImplemented. */
    public void invokeMethod(String methodName, Activity activity, FlutterEngine flutterEngine, JSONObject params,
                             MethodChannel.Result result) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(CTFlutterPluginMethod.class)) {
                try {
                    method.invoke(this, activity, flutterEngine, params, result);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the method is reported with code "-1" and the
                    // text of its cause.
                    result.error("-1", String.valueOf(e.getCause()), null);
                } catch (IllegalAccessException e) {
                    result.error("-1", e.toString(), null);
                }
                // Stops at the first match; later methods with the same name are not tried.
                return;
            }
        }
        result.notImplemented();
    }
}
