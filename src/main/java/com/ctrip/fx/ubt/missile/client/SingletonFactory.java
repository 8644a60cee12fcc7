/*
 * Caches one instance per class in a static map, made on the first request through the no-argument
 * constructor.
 */
package com.ctrip.fx.ubt.missile.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps one instance of each wrapper class injected around methods.
 */
public class SingletonFactory {
    private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInjectLogic(Class<T> type) throws Exception {
        Object instance = instances.get(type);
        if (instance == null) {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
            instances.put(type, instance);
        }
        return (T) instance;
    }
}
