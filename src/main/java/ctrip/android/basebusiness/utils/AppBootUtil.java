/*
 * Compares the build id saved in the ctrip_app_boot preferences with the current build id, then
 * saves the current one, so the next process finds a match. Because the method is synchronized,
 * only one caller does the compare and write.
 */
package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.android.basebusiness.env.Package;
import ctrip.foundation.FoundationContextHolder;

/**
 * Whether this process is the first start of the installed package build (a fresh install or an
 * upgrade). The answer is fixed for the whole process.
 */
public class AppBootUtil {

    private static Boolean firstBootForThisPackage;

    public static synchronized boolean isFirstBootForThisPackage() {
        if (firstBootForThisPackage == null) {
            Context context = FoundationContextHolder.getContext();
            // Without a context it answers false and caches nothing, so a later call can still do
            // the check.
            if (context == null) {
                return false;
            }
            SharedPreferences sp = context.getSharedPreferences("ctrip_app_boot", Context.MODE_PRIVATE);
            String buildId = String.valueOf(Package.getPackageBuildID());
            firstBootForThisPackage = !buildId.equals(sp.getString("last_boot_package_build_id", null));
            // The answer is cached before this write, so it stays the same for the rest of this
            // process.
            sp.edit().putString("last_boot_package_build_id", buildId).apply();
        }
        return firstBootForThisPackage;
    }
}
