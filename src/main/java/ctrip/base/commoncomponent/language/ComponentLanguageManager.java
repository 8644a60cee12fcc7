/*
 * Turns a ComponentLanguageModel into display text, trying sources in a fixed order. It first asks
 * ComponentApiProvideUtil for the string by app id and key. If that is empty and the package name
 * equals com.ctripframework.OAapp, ignoring case, it calls a localization class found by
 * reflection. If that is also empty, it returns the model's default value; a null model gives "".
 */
package ctrip.base.commoncomponent.language;

import android.text.TextUtils;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.FoundationContextHolder;

import java.lang.reflect.Method;

public class ComponentLanguageManager {

    private static String getSharkStringByReflection(ComponentLanguageModel languageModel) {
        if (languageModel == null) {
            return "";
        }
        Object temp = null;
        String result = "";
        try {
            // Found by name at runtime, so a missing class or method throws and is caught, leaving
            // the default value.
            Class<?> clazz = Class.forName("com.ctrip.ibu.localization.Shark");
            if (clazz != null) {
                Method method = clazz.getDeclaredMethod("getStringWithAppid", String.class, String.class, Object[].class);
                if (method != null) {
                    // The method is static, hence the null receiver; the empty array fills the
                    // varargs parameter.
                    temp = method.invoke(null, languageModel.getAppid(), languageModel.getSharkKey(), new String[]{});
                }
            }
            if (temp instanceof String) {
                result = (String)temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(result) ? languageModel.getDefaultValue() : result;
    }

    private static boolean isOaApp() {
        return "com.ctripframework.OAapp".equalsIgnoreCase(FoundationContextHolder.context.getPackageName());
    }

    public static String getLanguageText(ComponentLanguageModel languageModel) {
        if (languageModel == null) {
            return "";
        }
        String languageStr = ComponentApiProvideUtil.getSharkStringWithAppid(languageModel.getAppid(), languageModel.getSharkKey());
        if (TextUtils.isEmpty(languageStr) && isOaApp()) {
            languageStr = getSharkStringByReflection(languageModel);
        }

        return TextUtils.isEmpty(languageStr) ? languageModel.getDefaultValue() : languageStr;
    }
}
