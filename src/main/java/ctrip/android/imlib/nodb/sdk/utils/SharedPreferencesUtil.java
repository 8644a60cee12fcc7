/*
 * Reads and writes key-value pairs in one private preferences file named by FILE_NAME, so every
 * method here shares the same store. Methods taking a Context work through the caller's context,
 * while the CP methods fetch the application context from BaseContextUtil and do nothing, or
 * return the caller's default, when it is null. The typed getter or setter is chosen at run time
 * from the Java class of the value or default, so a key must be read with the type it was written
 * with. Writes made with apply return before reaching disk; those made with commit block until
 * written.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtil {
    /**
     * Name of the preferences file; changing it leaves every value saved under the old name
     * unreachable by this class.
     */
    public static final String FILE_NAME = "chat_config";

    /**
     * Removes every key in the file, not only ones written through this class, and applies the
     * change asynchronously.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * True when the key holds a value of any type, so it cannot tell a stored default from a real
     * setting.
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * The class of defaultObj doubles as a type tag: get(ctx, "k", 0) reads an int, while get(ctx,
     * "k", 0L) reads a long. A null context returns the default untouched, and a default of any
     * other class, including null, returns null without reading.
     */
    public static Object get(Context context, String key, Object defaultObj) {
        if (context == null) {
            return defaultObj;
        }
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return preferences.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return preferences.getLong(key, (Long) defaultObj);
        } else {
            return null;
        }
    }

    /**
     * Returns every entry in the file keyed by name, with each value boxed in the type it was
     * stored as.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * When BaseContextUtil has no application context yet, returns defaultValue without touching
     * storage.
     */
    public static boolean getCPBoolean(String key, boolean defaultValue) {
        if (BaseContextUtil.getApplicationContext() == null) {
            return defaultValue;
        }
        SharedPreferences preferences =
                BaseContextUtil.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * When BaseContextUtil has no application context yet, returns defaultValue without touching
     * storage.
     */
    public static String getCPString(String key, String defaultValue) {
        if (BaseContextUtil.getApplicationContext() == null) {
            return defaultValue;
        }
        SharedPreferences preferences =
                BaseContextUtil.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Any object that is not one of the five handled types is stored as its toString() text, so it
     * must be read back through get with a String default.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    /**
     * Drops the write when no application context is available; commit blocks the calling thread
     * until the file is written.
     */
    public static void putCPBoolean(String key, boolean value) {
        if (BaseContextUtil.getApplicationContext() == null) {
            return;
        }
        SharedPreferences preferences =
                BaseContextUtil.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putCPString(String key, String value) {
        if (BaseContextUtil.getApplicationContext() == null) {
            return;
        }
        SharedPreferences preferences =
                BaseContextUtil.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same as putCPString, except it applies asynchronously so the caller is not held up by disk
     * work.
     */
    public static void putCPStringApply(String key, String value) {
        if (BaseContextUtil.getApplicationContext() == null) {
            return;
        }
        SharedPreferences preferences =
                BaseContextUtil.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Deletes one key; removing an absent key leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
