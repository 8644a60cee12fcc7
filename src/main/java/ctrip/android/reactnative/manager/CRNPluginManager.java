/*
 * Routes calls from React Native JavaScript to native plugin methods found by reflection.
 * registFunctions scans each CRNPlugin's public methods for the CRNPluginMethod annotation and
 * requires the first four parameters to be Activity, String, ReadableMap and Callback. It then
 * maps "plugin.function" keys to the plugin and method. invokeCallback looks a call up by that
 * key, falls back to a "plugin.*" entry, and passes the function name through, so one method can
 * serve several functions. The static helpers build the status maps returned through the
 * JavaScript callback.
 */
package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.reactnative.utils.RNUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * RN 扩展管理类
 */
public class CRNPluginManager {

    private static class CRNPluginParam {
        Method mCallFunction;
        CRNPlugin mCRNPlugin;
    }

    /**
     * Status for the short buildFailedMap form; buildSuccessMap uses 0 instead.
     */
    public static final int ERROR_NOT_FOUND = -1;

    /**
     * Both registration and lookup synchronize on this map. Registering the same key again
     * replaces the earlier plugin and method.
     */
    private final HashMap<String, CRNPluginParam> mFunctionMap = new HashMap<>();

    private boolean mLoadPlugin = false;

    private CRNPluginManager() {

    }

    private static class CRNPluginHolder {
        private static final CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    private static String getFunctionKey(String plugin, String function) {
        // Each part goes through RNUtils.toLowerCase before being joined with a dot, so
        // registration and lookup build the key the same way.
        return String.format("%s.%s", RNUtils.toLowerCase(plugin), RNUtils.toLowerCase(function));
    }

    /**
     * A null callback is a no-op, and exceptions thrown by invoke are only printed, so callers
     * need not guard against either case.
     */
    public static void gotoCallback(Callback callback, Object... args) {
        if (callback == null) {
            return;
        }
        try {
            callback.invoke(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行jsbridge
     *
     * @param activity Activity对象
     * @param plugin   plugin名称
     * @param function function名称
     * @param param    参数
     * @param callback RN 回调函数
     */
    public boolean invokeCallback(Activity activity, String plugin, String function, ReadableMap param, Callback callback) {
        if (TextUtils.isEmpty(plugin) || TextUtils.isEmpty(function)) {
            return false;
        }

        // Tries the exact function key first, then the plugin's "*" entry. The original function
        // name is still passed to the method, so a wildcard handler can branch on it.
        String key = getFunctionKey(plugin, function);
        CRNPluginParam method;
        synchronized (mFunctionMap) {
            method = mFunctionMap.get(key);
            if (method == null) {
                key = getFunctionKey(plugin, "*");
                method = mFunctionMap.get(key);
            }
        }
        if (method != null) {
            // With no activity supplied, the current activity from CRNConfig is used and a
            // CRNBaseActivity is marked with setPluginActivityIsEmpty(true). A supplied activity
            // resets that mark to false.
            if (activity == null) {
                activity = CRNConfig.getContextConfig().getCurrentActivity();

                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).setPluginActivityIsEmpty(true);
                }
            } else {
                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).setPluginActivityIsEmpty(false);
                }
            }
            try {
                // setAccessible lets a public method be invoked even when its declaring class is
                // not public.
                if (!method.mCallFunction.isAccessible()) {
                    method.mCallFunction.setAccessible(true);
                }
                // Any exception, including an InvocationTargetException wrapping the plugin's own
                // error, is reported through the callback with status -1 and makes the call return
                // false.
                method.mCallFunction.invoke(method.mCRNPlugin, activity, function, param, callback);
            } catch (Exception e) {
                e.printStackTrace();
                gotoCallback(callback, buildFailedMap(function, "callFunction error: " + plugin + "." + function + ", error:" + e.getMessage()));
                return false;
            }
            return true;
        }

        // No registered plugin matched, and the callback has not been invoked.
        return false;
    }

    public static WritableNativeMap buildFailedMap(String function, String errorDesc) {
        return buildFailedMap(ERROR_NOT_FOUND, function, errorDesc);
    }

    /**
     * Produces the keys status, function and errorDesc; buildSuccessMap sets only status 0 and
     * function.
     */
    public static WritableNativeMap buildFailedMap(int status, String function, String errorDesc) {
        WritableNativeMap result = new WritableNativeMap();
        result.putInt("status", status);
        result.putString("function", function);
        result.putString("errorDesc", errorDesc);

        return result;
    }

    public static WritableNativeMap buildSuccessMap(String function) {
        WritableNativeMap result = new WritableNativeMap();
        result.putInt("status", 0);
        result.putString("function", function);

        return result;
    }

    /**
     * 注册基本的插件
     */
    public void registCorePulgins(List<CRNPlugin> plugins) {
     // Only the first call registers core plugins; registFunctions can still add more at any time.
     if (mLoadPlugin) {
            return;
        } 
        registFunctions(plugins);
        mLoadPlugin = true;
    }

    /**
     * 注册业务扩展
     */
    public void registFunctions(List<CRNPlugin> plugins) {
        if (plugins == null) {
            return;
        }
        for (CRNPlugin plugin : plugins) {
            // getMethods also returns inherited public methods, so annotated methods declared on a
            // superclass are registered too.
            Method[] methods = plugin.getClass().getMethods();
            if (methods == null) {
                continue;
            }
            for (Method method : methods) {
                CRNPluginMethod annotation = method.getAnnotation(CRNPluginMethod.class);
                if (annotation == null) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                boolean illegal = true;
                if (parameterTypes != null && parameterTypes.length >= 4) {
                    if (parameterTypes[0] == Activity.class && parameterTypes[1] == String.class
                            && parameterTypes[2] == ReadableMap.class && parameterTypes[3] == Callback.class) {
                        illegal = false;
                    }
                }
                // One bad signature aborts registration with an exception. Methods already put
                // into the map by earlier plugins, or earlier in this plugin, stay registered.
                if (illegal) {
                    throw new IllegalArgumentException("The parameter tyeps of CRNPluginMethod is illegal! " +
                            "Must be [Activity String ReadableMap Callback]!");
                }
                CRNPluginParam param = new CRNPluginParam();
                param.mCRNPlugin = plugin;
                param.mCallFunction = method;
                synchronized(mFunctionMap) {
                    // A non-empty value registers a single function and wins over functions. An
                    // annotation with neither registers nothing.
                    if (!TextUtils.isEmpty(annotation.value())) {
                        mFunctionMap.put(getFunctionKey(plugin.getPluginName(), annotation.value()), param);
                    } else if (annotation.functions().length > 0) {
                        for (String function : annotation.functions()) {
                            mFunctionMap.put(getFunctionKey(plugin.getPluginName(), function), param);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an absent key, so callers can tell a missing value from an empty one. The
     * map itself must not be null.
     */
    public static String checkValidString(ReadableMap map, String key){
        String value = null;
        if(map.hasKey(key)){
            value = map.getString(key);
        }
        return value;
    }

    /**
     * The double is boxed, so an absent key gives null rather than 0.
     */
    public static Number checkValidDouble(ReadableMap map, String key){
        Number value = null;
        if(map.hasKey(key)){
            value = map.getDouble(key);
        }
        return value;
    }
}
