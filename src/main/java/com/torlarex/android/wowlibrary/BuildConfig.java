package com.torlarex.android.wowlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String APPLICATION_ID = "com.torlarex.android.wowlibrary";
  public static final String FLAVOR = "";
  public static final String BASE_URL = "https://api.portal-one.example/api/mobileapp/setup";
  public static final String VERSION_NAME = "5.1.3";
  public static final int VERSION_CODE = 123;
  public static final String LIBRARY_PACKAGE_NAME = "com.torlarex.android.wowlibrary";
}
