package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

/**
 * The last soft keyboard height seen, kept in the app's preferences so a panel opens at the
 * keyboard's height before the keyboard was shown this run.
 */
public class KPSwitchConfig {
    private static final String PREF_NAME = "ct_kpswitch_config";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static int keyboardHeight;

    private static SharedPreferences prefs() {
        return EmoticonKeyboardUtils.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getKeyboardHeight() {
        if (keyboardHeight == 0 && EmoticonKeyboardUtils.getApp() != null) {
            keyboardHeight = prefs().getInt(KEY_KEYBOARD_HEIGHT, 0);
        }
        return keyboardHeight;
    }

    /** Returns whether the height changed. */
    public static boolean saveKeyboardHeight(int height) {
        if (height <= 0 || height == getKeyboardHeight()) {
            return false;
        }
        keyboardHeight = height;
        if (EmoticonKeyboardUtils.getApp() != null) {
            prefs().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
        }
        return true;
    }
}
