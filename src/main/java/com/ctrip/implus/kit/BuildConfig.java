package com.ctrip.implus.kit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ctrip.implus.kit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BASE";
}
