/*
 * Stores and reads settings by key in one private preference file, choosing the typed put or get
 * by the runtime type of the value or of the default.
 */
package com.ctrip.implus.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * implus's own settings (speaker mode, translation tips), kept by key in one preference file.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "implus_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Boolean, Integer, Long and Float keep their type; any other value is stored as its
        // toString text, and null as a null string.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply saves in the background, so the call returns before the write reaches disk.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences sp = prefs(context);
        // An absent key returns the default as given, before any type is looked at.
        if (!sp.contains(key)) return defaultValue;
        // The getter is chosen by the default's type, so the default must match the type that put
        // stored. A key saved as true and read with a default of 0 makes SharedPreferences throw a
        // ClassCastException.
        if (defaultValue instanceof Boolean) return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        if (defaultValue instanceof Integer) return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        if (defaultValue instanceof Long) return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        if (defaultValue instanceof Float) return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        return (T) sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
