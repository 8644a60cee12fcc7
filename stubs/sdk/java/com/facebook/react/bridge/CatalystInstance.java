// Stand-in for the React-Native host (no JS engine, no layout engine): one React instance's bridge.
// It holds the native modules its packages made, answers for JS modules with recorders (jsCalls),
// and plays JS calling a module's @ReactMethod (callFunction).
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ctrip.crn.instance.CRNInstanceInfo;

public class CatalystInstance {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final CRNInstanceInfo crnInstanceInfo;
    private final boolean combineBundleMode;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    /** What native code sent to JS modules: each entry is module, method, arguments. */
    public final List<Object[]> jsCalls = new ArrayList<>();

    public CatalystInstance(Collection<NativeModule> nativeModules, CRNInstanceInfo crnInstanceInfo, boolean combineBundleMode,
                            NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        for (NativeModule m : nativeModules) modules.put(m.getName(), m);
        this.crnInstanceInfo = crnInstanceInfo;
        this.combineBundleMode = combineBundleMode;
    }

    public CRNInstanceInfo getCRNInstanceInfo() {
        return crnInstanceInfo;
    }

    public boolean isCombineBundleMode() {
        return combineBundleMode;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule m : modules.values()) if (type.isInstance(m)) return type.cast(m);
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // Each call makes a new recording proxy, whereas React Native caches one proxy per JS
        // module interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            jsCalls.add(new Object[]{type.getSimpleName(), method.getName(), args == null ? new Object[0] : args});
            return null;
        }));
    }

    /**
     * JS calling module.method(args) through the bridge; a sync method's value is returned. What
     * the method throws goes to the instance's exception handler, if it has one.
     */
    public Object callFunction(String module, String method, Object... args) throws Exception {
        // This plays JS calling a native module. React Native's callFunction goes the other way,
        // from native code to a function of a JS module.
        NativeModule m = modules.get(module);
        if (m == null) throw new IllegalArgumentException("no native module " + module);
        for (Method candidate : m.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)
                    && candidate.getParameterCount() == args.length) {
                Object[] values = args.clone();
                for (int i = 0; i < values.length; i++) {
                    // JS numbers are doubles: an int parameter gets the number's whole part.
                    Class<?> type = candidate.getParameterTypes()[i];
                    if ((type == int.class || type == Integer.class) && values[i] instanceof Number) values[i] = ((Number) values[i]).intValue();
                }
                try {
                    return candidate.invoke(m, values);
                } catch (InvocationTargetException e) {
                    if (exceptionHandler == null || !(e.getCause() instanceof Exception)) throw e;
                    exceptionHandler.handleException((Exception) e.getCause());
                    return null;
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + module + "." + method + Arrays.toString(args));
    }

    public void destroy() {
        for (NativeModule m : modules.values()) m.onCatalystInstanceDestroy();
    }
}
