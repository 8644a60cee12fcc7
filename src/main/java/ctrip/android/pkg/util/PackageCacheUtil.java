/*
 * Keeps a per-module count of open pages in a static map guarded by the class lock, plus a
 * shortcut to the downloader's SharedPreferences. Increase and decrease must be called in pairs
 * with the same URL for a module's count to return to zero.
 */
package ctrip.android.pkg.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

/**
 * Counts the open pages of each package (keyed by the module name of the page URL), so a package
 * in use is not replaced under a page, and holds the package downloader's settings.
 */
public class PackageCacheUtil {
    /**
     * Holds only positive counts: an entry is removed instead of dropping to zero, so a missing
     * entry means the module is not in use.
     */
    private static final Map<String, Integer> productUsedCount = new HashMap<>();

    public static SharedPreferences getPackageDownloaderSP() {
        // Needs FoundationContextHolder.context to be set before the first call.
        return FoundationContextHolder.context.getSharedPreferences("PackageDownloader", Context.MODE_PRIVATE);
    }

    public static synchronized boolean isProductInUse(String url) {
        Integer count = productUsedCount.get(moduleOf(url));
        return count != null && count > 0;
    }

    public static synchronized void increaseProductUsedCount(String url) {
        String module = moduleOf(url);
        // URLs without a module name are not counted, so isProductInUse is also false for them.
        if (module == null) {
            return;
        }
        Integer count = productUsedCount.get(module);
        productUsedCount.put(module, count == null ? 1 : count + 1);
    }

    public static synchronized void decreaseProductUsedCount(String url) {
        String module = moduleOf(url);
        // A decrease with no matching entry, or for a URL without a module, does nothing: two
        // opens give 2, two closes remove the entry, and a third close is ignored.
        Integer count = productUsedCount.get(module);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            productUsedCount.remove(module);
        } else {
            productUsedCount.put(module, count - 1);
        }
    }

    private static String moduleOf(String url) {
        String module = PackageUtil.getHybridModuleNameByURL(url);
        return StringUtil.emptyOrNull(module) ? null : module;
    }
}
