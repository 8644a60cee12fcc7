package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

import java.util.List;

/**
 * The emoticon package config: the version and download address of the package zip, whether the
 * current zip was unpacked, and the default emoticon codes. The current config is kept as JSON in
 * the app's preferences; with none stored, a default config (version 0, assets) is current.
 */
public class EmoticonConfig {

    private static final String PREF_NAME = "ct_emoticon_config";
    private static final String KEY_CONFIG = "current_config";

    public static class Config {
        public int version;
        public String downloadUrl;
        public boolean isZipSuccess;
        public List<String> defaultOutEmoticons;
    }

    private static SharedPreferences prefs() {
        return EmoticonKeyboardUtils.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Config getCurrentConfig() {
        try {
            String json = prefs().getString(KEY_CONFIG, null);
            if (json != null) {
                Config config = JSON.parseObject(json, Config.class);
                if (config != null) {
                    return config;
                }
            }
        } catch (Exception e) {
        }
        return new Config();
    }

    /** Stores config as the current one; null clears it, so the default config is current again. */
    public static void setCurrentConfig(Config config) {
        try {
            if (config == null) {
                prefs().edit().remove(KEY_CONFIG).apply();
            } else {
                prefs().edit().putString(KEY_CONFIG, JSON.toJSONString(config)).apply();
            }
        } catch (Exception e) {
        }
    }
}
