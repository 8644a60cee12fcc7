/*
 * Classifies the installed build as MCD, DEV, AUTOMATION or UNITTEST and reads values from the
 * application's manifest meta-data. The lazily created singleton's constructor derives
 * packageBuildType from the CTRIP_BUILD_TIMESTAMP meta-data. A timestamp containing "BUILD" means
 * MCD and one containing "TEST" means DEV. Otherwise a ROBOLECTRIC environment variable equal to
 * TRUE means UNITTEST, and anything else is DEV. The build time and build ID are cached in static
 * strings once they are non-empty. isMCDPackage also consults the BaseInfoProvider from
 * FoundationLibConfig, and Env relies on it to decide whether manifest environment settings apply.
 */
package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.StringUtil;

/**
 * 包管理
 */
public class Package {

    private static final String 	TAG_SIT_TYPE = "BUILD";
    private static final String 	TAG_TEST_TYPE = "TEST";
    private static final String 	BUILD_TIMESTAMP = "CTRIP_BUILD_TIMESTAMP";
    private static String 			pkgBuildID = "";
    private static String 			pkgBuildTime = "";

    /** 获取显示用的版本名，去掉ctch1后缀 */
    public static String appDislayVersion(Context context) {
        // An empty string is returned when context is null or the package lookup throws.
        String versionName = "";
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                String version = packageInfo.versionName;
                if (version.endsWith("ctch1")) {
                    // replace removes every occurrence, not just the suffix: "8.1ctch1" becomes
                    // "8.1".
                    version = version.replace("ctch1", "");
                }
                versionName = version;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    private volatile static Package g_package = null;

    /**
     * Stays NONE until getInstance first builds the singleton.
     */
    private volatile static ePackageBuildType packageBuildType = ePackageBuildType.NONE;
    
    public static boolean isPreInstallPackage = false;


    public enum ePackageBuildType {
        NONE, MCD, DEV, AUTOMATION, UNITTEST
    }

    private Package() {
        packageBuildType = getPackageBuildType();
    }

    public synchronized static void changePackageTypeToAutomation() {
        // Building the singleton first matters: if the constructor ran later, it would overwrite
        // AUTOMATION with the timestamp-derived type.
        getInstance();
        packageBuildType = ePackageBuildType.AUTOMATION;
    }

    private static Package getInstance() {
        if (g_package == null) {
            g_package = new Package();
        }

        return g_package;
    }

    public static String getPackageBuildID() {
        // An empty cache is rebuilt on every call until the timestamp yields something.
        if (!StringUtil.emptyOrNull(pkgBuildID)) {
            return pkgBuildID;
        } else {
            String time = getPackageBuildTime();
            if (!StringUtil.emptyOrNull(time)) {
                // Strips every "BUILD" tag, so a timestamp "123BUILD" gives the ID "123".
                pkgBuildID = time.replace(TAG_SIT_TYPE, "");
            }

            return pkgBuildID;
        }
    }

    public static String getPackageBuildTime() {
        if (!StringUtil.emptyOrNull(pkgBuildTime)) {
            return pkgBuildTime;
        }

        // getPackageMetaData returns "" rather than null when the key is absent, so the cache
        // stays empty and the meta-data is read again next time.
        pkgBuildTime = getPackageMetaData(BUILD_TIMESTAMP);
        return pkgBuildTime;

    }

    private static ePackageBuildType getPackageBuildType() {
        String buildTime = getPackageBuildTime();
        // "BUILD" is tested before "TEST", so a timestamp containing both is treated as MCD.
        if (StringUtil.isNotEmpty(buildTime) && buildTime.contains(TAG_SIT_TYPE)) {
            return ePackageBuildType.MCD;
        } else if (StringUtil.isNotEmpty(buildTime) && buildTime.contains(TAG_TEST_TYPE)) {
            return ePackageBuildType.DEV;
        } else if (System.getenv("ROBOLECTRIC") != null && System.getenv("ROBOLECTRIC").equalsIgnoreCase("TRUE")) {
            return ePackageBuildType.UNITTEST;
        }
        return ePackageBuildType.DEV;
    }


    /**
     * 获取包的MetaData，取不到时返回空串
     */
    public static String getPackageMetaData(String buildCommitTag) {
        String metadata = "";
        Context context = FoundationContextHolder.getContext();
        try {
            PackageManager packageManager = FoundationContextHolder.getContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // Bundle.getString gives null for an absent key or a non-string value; that
                    // null is turned into "" below, so callers never see null.
                    metadata = applicationInfo.metaData.getString(buildCommitTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (metadata == null) {
            metadata = "";
        }

        return metadata;
    }

    public static boolean isAutomationPackage() {
        getInstance();
        return packageBuildType == ePackageBuildType.AUTOMATION;
    }

    public static boolean isDEVPackage() {

        getInstance();
        return packageBuildType == ePackageBuildType.DEV;

    }


    /**
     * 是否网络打包
     */
    public static boolean isMCDPackage() {
        getInstance();
        BaseInfoProvider appInfo = FoundationLibConfig.getBaseInfoProvider();
        // A provider answering true wins; otherwise the answer falls back to the timestamp-derived
        // type.
        if (appInfo != null && appInfo.isMCDPackage()) {
            return true;
        }

        return packageBuildType == ePackageBuildType.MCD;
    }


    /**
     * 网络打包且包内配置的环境为生产环境
     */
    public static boolean isMCDReleasePackage() {
        // getOriginalEnvType reads CTRIP_ENV from the manifest, where a missing or empty value
        // already counts as PRD.
        return isMCDPackage() && Env.getOriginalEnvType() == Env.eNetworkEnvType.PRD;
    }

    /**
     * 该包是否可调试，debuggable为false时 为false 否则为true;
     */
    public static boolean isPackageDebugable() {

        try {
            ApplicationInfo app = FoundationContextHolder.context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit; any exception while reading the application info
            // yields false.
            if ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isUnitTestPackage() {
        getInstance();
        return packageBuildType == ePackageBuildType.UNITTEST;

    }
}
