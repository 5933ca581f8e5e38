package com.weltarix.shopmanager;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.weltarix.shopmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "offical";
  public static final int VERSION_CODE = 10000200;
  public static final String VERSION_NAME = "1.0.2";
  public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
  public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
}
