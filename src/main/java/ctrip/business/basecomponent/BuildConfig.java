package ctrip.business.basecomponent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "ctrip.business.basecomponent";
  public static final String BUILD_TYPE = "release";
  public static final boolean closeMCDCrashReport = Boolean.parseBoolean("false");
  public static final boolean closeBuglyReport = Boolean.parseBoolean("false");
  // Fields from build type: release
  public static final String CTRIP_INNER_VERSION = "845.000";
  public static final int CTRIP_GRAY_RELEASE_NUM = 1279;
}
