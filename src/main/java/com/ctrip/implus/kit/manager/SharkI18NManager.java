/*
 * Resolves display text for keys, using a localization class reached by reflection when it can and
 * the app's string resources otherwise. Resource strings starting with "key." count as keys and
 * are sent to the reflected lookup; a still-prefixed answer falls back to a resource named after
 * the key. The reflected Method is found once and cached in sharkMethod for all three lookups.
 * Failures end in an empty string.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SharkI18NManager {
    private static SharkI18NManager instance;
    private final static String APP_ID = "YOUR_SHARK_APP_ID";
    private Method sharkMethod;

    public static SharkI18NManager getInstance() {
        if (instance == null) {
            synchronized (SharkI18NManager.class) {
                if (instance == null) {
                    instance = new SharkI18NManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取多语言文本
     *
     * @param context 上下文
     * @param resId   文本资源id
     * @return 多语言文本
     */
    public String getStringById(Context context, int resId) {
        if (resId < 0) {
            return "";
        }
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (context == null) {
            return "";
        }

        // Resource text without the key. prefix is returned as it is.
        String result = context.getString(resId);
        if (TextUtils.isEmpty(result)) {
            return "";
        } else if (!result.startsWith("key.")) {
            return result;
        }
        try {
            // With this setting off, the key goes straight to the resource fallback.
            if (IMPlusSettingManager.getInstance().isManualCloseEnabled()) {
                if (sharkMethod == null) {
                    Class clazz = Class.forName("com.ctrip.ibu.localization.Shark");
                    sharkMethod = clazz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
                }
                // The receiver is null because the method is static; the empty array fills its
                // varargs.
                String text = (String) sharkMethod.invoke(null, APP_ID, result, new Object[]{});
                if (!TextUtils.isEmpty(text) && !text.startsWith("key.")) {
                    return text;
                }
            }
            return getStringByKey(context, result);
        } catch (Exception e) {
            L.e("getI18NString throw exception, " + e.getMessage());
            L.exception(e);
            return "";
        }
    }

    private String getStringByKey(Context context, String result) {
        // Turns key.a.b into a.b and then a_b. A missing field gives -1, and getString then
        // throws, which each caller catches and turns into an empty string.
        String tempKey = result.replace("key.", "");
        tempKey = tempKey.replace(".", "_");
        int resId = getStringResId(tempKey);
        return context.getString(resId);
    }

    public String getI18NString(String key) {
        try {
            if (sharkMethod == null) {
                Class clazz = Class.forName("com.ctrip.ibu.localization.Shark");
                sharkMethod = clazz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
            }
            String result = (String) sharkMethod.invoke(null, APP_ID, key, new Object[]{});
            // Unlike getStringById, this path never checks the setting. An empty or still-prefixed
            // answer falls back to resources, but a missing class ends in an empty string.
            if (!TextUtils.isEmpty(result) && result.startsWith("key.") || TextUtils.isEmpty(result)) {
                Context context = ContextHolder.getContext();
                result = getStringByKey(context, key);
            }
            return result;
        } catch (Exception e) {
            L.e("getI18NString throw exception, " + e.getMessage());
            L.exception(e);
            return "";
        }
    }

    public String getI18NStringWithAppid(Context context, String key, String appid) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String result = key;
        // Keys without the prefix are returned unchanged. With the setting on, an empty answer is
        // returned as it is, and only a prefixed one falls back.
        if (result.startsWith("key.")) {
            try {
                if (IMPlusSettingManager.getInstance().isManualCloseEnabled()) {
                    if (sharkMethod == null) {
                        Class clazz = Class.forName("com.ctrip.ibu.localization.Shark");
                        sharkMethod = clazz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
                    }
                    String text = (String) sharkMethod.invoke(null, appid, result, new Object[]{});
                    if (!TextUtils.isEmpty(text) && text.startsWith("key.")) {
                        return getStringByKey(context, result);
                    }
                    return text;
                }
                return getStringByKey(context, result);
            } catch (Exception e) {
                L.e("getI18NString throw exception, " + e.getMessage());
                L.exception(e);
                return "";
            }
        }
        return result;
    }

    public int getStringResId(String tempKey) {
        try {
            Field field = R.string.class.getDeclaredField(tempKey);
            // The field is static, so the object passed to getInt is ignored.
            int resId = field.getInt(field);
            return resId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
