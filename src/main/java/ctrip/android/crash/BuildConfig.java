package ctrip.android.crash;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.crash";
    public static final String BUILD_TYPE = "release";

    /**
     * 内部版本号。
     */
    public static final String CTRIP_INNER_VERSION = "846.004";


    /**
     * 标示线上release包每个版本的灰度准要。
     */
    public static final int CTRIP_GRAY_RELEASE_NUM = 1285;


    public static final boolean closeMCDCrashReport = false;

    public static final boolean closeBuglyReport = false;

}
