package co.quaneno.android.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings({"ConstantName", "WeakerAccess"})
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.quaneno.android.core";
  public static final String BUILD_TYPE = "release";
  public static final int LOG_LEVEL = 4;
  public static final String ONE_STEP_END_POINT = "https://app.sdk-vendor.example/api/";
  public static final String ONE_STEP_PRODUCTION_END_POINT = "https://app.sdk-vendor.example/api/";
  public static final int SDK_VERSION_CODE = 10705;
  public static final String SDK_VERSION_NAME = "1.7.5";
}
