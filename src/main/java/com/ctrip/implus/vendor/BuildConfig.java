package com.ctrip.implus.vendor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ctrip.implus.vendor";
  public static final String BUILD_TYPE = "release";
}
