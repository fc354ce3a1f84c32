package co.quaneno.android.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.quaneno.android.core";
  public static final String BUILD_TYPE = "release";
  public static final int LOG_LEVEL = 4;
  public static final String ONE_STEP_END_POINT = "https://app.vendor.example/api/";
  public static final int SDK_VERSION_CODE = 20200;
  public static final String SDK_VERSION_NAME = "2.2.0-F";
}
