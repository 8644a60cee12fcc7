package ctrip.android.reactnativemap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.reactnativemap";
  public static final String BUILD_TYPE = "release";
  public static final boolean closeBuglyReport = false;
  public static final String CTRIP_INNER_VERSION = "846.000";
  public static final int CTRIP_GRAY_RELEASE_NUM = 1283;
  public static final boolean closeMCDCrashReport = false;
}
