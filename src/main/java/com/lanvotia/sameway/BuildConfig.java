package com.lanvotia.sameway;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvotia.sameway";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi_kaifazhe";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "2.4.0";
}
