/*
 * Keeps a process-wide map of URL schemes for which caching is allowed; add and remove change it
 * under the map's own lock.
 */
package ctrip.android.view.h5v2.util;

import java.util.HashMap;

/**
 * Cache相关util
 */
public class H5CacheUtil {

    // schemes that support caching
    protected final static HashMap<String, String> cachingSupportedSchemes = new HashMap<String, String>();

    public static void addSupportedSchemes(HashMap<String, String> newSchemes) {
        if (newSchemes != null) {
            synchronized (cachingSupportedSchemes) {
                cachingSupportedSchemes.putAll(newSchemes);
            }
        }
    }

    /**
     * Returns the live shared map, not a copy, so readers iterating it are not covered by that
     * lock.
     */
    public static HashMap<String, String> getCachingSupportedSchemes() {
        return cachingSupportedSchemes;
    }

    /**
     * A null argument clears every scheme; otherwise only the given keys are removed and their
     * values are ignored.
     */
    public static void removeSupportedSchemes(HashMap<String, String> schemes) {
        synchronized (cachingSupportedSchemes) {
            if (schemes != null) {
                for (String schem : schemes.keySet()) {
                    cachingSupportedSchemes.remove(schem);
                }
            } else {
                cachingSupportedSchemes.clear();
            }
        }
    }
}
