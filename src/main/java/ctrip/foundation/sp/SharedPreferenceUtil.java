/*
 * Reads and writes the "share_data" preferences file. put and get take a context and pick the
 * typed call from the runtime type of the value or default. The typed helpers take no context and
 * use the one FoundationLibConfig.init stores in FoundationContextHolder. Every write uses apply,
 * so it is visible in memory at once and reaches disk asynchronously.
 */
package ctrip.foundation.sp;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/**
 * 应用公用的SharedPreferences读写
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存：String、Integer、Boolean、Float、Long，其他类型存toString()
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value reaches putString as null, which removes the key; other types go in as
            // text, so a Double 1.5 reads back only with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default must match the stored type: a key put as an Integer and read with a Long
        // default fails with ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default reads the key as a String, giving null when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static String getString(String key, String defaultValue) {
        return sp(FoundationContextHolder.getContext()).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        sp(FoundationContextHolder.getContext()).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp(FoundationContextHolder.getContext()).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp(FoundationContextHolder.getContext()).edit().putBoolean(key, value).apply();
    }
}
