/*
 * Holds one static installer hook that the host app fills in; each method takes a product code
 * plus either a patch stream or an APK path.
 */
package ctrip.android.pkg;

import java.io.InputStream;

/**
 * Settings of the package manager: the host app's installer for hotfix and plugin (bundle)
 * packages, which web and RN packages do not need.
 */
public class PackageConfig {
    /**
     * Null until the host app assigns it; callers read it directly, with no lock.
     */
    public static PackageInstallProvider installProvider;

    public interface PackageInstallProvider {
        int installHotfix(String productCode, InputStream patch);

        int installHotfixV2(String productCode, InputStream patch);

        boolean installBundle(String productCode, String apkPath);

        String getBundleOriginalApkPath(String productCode);
    }
}
