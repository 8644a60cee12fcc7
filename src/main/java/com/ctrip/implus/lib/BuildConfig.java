package com.ctrip.implus.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ctrip.implus.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BASE";
  // Field from default config.
  public static final boolean enabled = true;
}
