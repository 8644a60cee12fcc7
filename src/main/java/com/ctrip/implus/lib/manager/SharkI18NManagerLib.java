/*
 * Resolves localized strings, treating any resource text or key that begins with "key." as a
 * lookup key rather than final text. getI18NString reads a string resource and, for such keys,
 * either asks a Shark class found by reflection or maps the key onto another local string
 * resource. getStringFromShark does the same starting from a raw key. Both share one lazily cached
 * reflective Method, and the local fallback runs through getStringByKey and getStringResId.
 * Exceptions raised along these paths are logged and yield an empty string.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SharkI18NManagerLib {
    private static SharkI18NManagerLib instance;
    private Method sharkMethod;
    private static final String appId = "YOUR_SHARK_APP_ID";

    /**
     * Turns a key into an R.string field name by dropping "key." and swapping dots for
     * underscores, so "key.im.title" becomes "im_title", then reads that resource.
     */
    private String getStringByKey(Context context, String key) {
        key = key.replace("key.", "").replace(".", "_");
        return context.getString(getStringResId(key));
    }

    public static SharkI18NManagerLib getInstance() {
        if (instance == null) {
            synchronized (SharkI18NManagerLib.class) {
                if (instance == null) {
                    instance = new SharkI18NManagerLib();
                }
            }
        }
        return instance;
    }

    public String getI18NString(Context context, int stringID) {
        // A negative id or a missing context returns an empty string before any resource lookup.
        if (stringID < 0) {
            return "";
        }
        if (context==null){
            context = ContextHolder.getContext();
        }
        if (context==null){
            return "";
        }
        String str = context.getString(stringID);
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Only text starting with "key." is translated; anything else is returned as the final
        // string.
        if (str.startsWith("key.")) {
            try {
                if (IMPlusSettingManager.getInstance().isManualCloseEnabled()) {
                    // The reflective Method is looked up once and cached in the field that
                    // getStringFromShark also reuses.
                    if (sharkMethod == null) {
                        Class sharkClass = Class.forName("com.ctrip.ibu.localization.Shark");
                        sharkMethod = sharkClass.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
                    }
                    String shark = (String) sharkMethod.invoke(null, appId, str, new Object[]{});
                    // A non-empty result that still starts with "key." means no translation was
                    // found, so the local resource is used instead; an empty or null result is
                    // returned as is.
                    if (TextUtils.isEmpty(shark) || !shark.startsWith("key.")) {
                        return shark;
                    }
                    return getStringByKey(ContextHolder.getContext(), str);
                }
                // With the setting off, the reflective lookup is skipped and only the local
                // resource mapping is used.
                return getStringByKey(context, str);
            } catch (Exception e) {
                L.e("getI18NString throw exception, " + e.getMessage());
                L.exception(e);
                return "";
            }
        }
        return str;
    }

    /**
     * @param key string的key
     * @return 要获取的string
     */
    public String getStringFromShark(String key) {
        try {
            if (sharkMethod == null) {
                Class sharkClass = Class.forName("com.ctrip.ibu.localization.Shark");
                sharkMethod = sharkClass.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
            }
            String shark = (String) sharkMethod.invoke(null, appId, key, new Object[]{});
            if (TextUtils.isEmpty(shark) || !shark.startsWith("key.")) {
                return shark;
            } else {
                return getStringByKey(ContextHolder.getContext(), key);
            }
        } catch (Exception e) {
            L.e("getI18NString throw exception, " + e.getMessage());
            L.exception(e);
            return "";
        }
    }

    /**
     * Returns -1 when no R.string field has this name or reading it fails.
     */
    public int getStringResId(String key) {
        int resId;
        try {
            Class<R.string> aClass = R.string.class;
            Field field = aClass.getDeclaredField(key);
            // R.string fields are static, so the argument passed to getInt is ignored.
            resId = field.getInt(field);
        } catch (Exception e) {
            resId = -1;
            e.printStackTrace();
        }
        return resId;
    }
}
