/*
 * Returns the bundle's string for the key, or the default when the bundle is null or holds no
 * value there.
 */
package ctrip.business.pic.album.utils;

import android.os.Bundle;

/** Reads saved state with a default. */
public class ArgumentsUtil {

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        String value = bundle.getString(key);
        return value == null ? defaultValue : value;
    }
}
