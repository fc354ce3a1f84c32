package co.quaneno.android.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "co.quaneno.android.core";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "ktor2";

  public static final String KTOR_VERSION = "2.3.13";

  public static final int LOG_LEVEL = 4;

  public static final String ONE_STEP_END_POINT = "https://app.sdk-vendor.example/api/";

  public static final String ONE_STEP_PRODUCTION_END_POINT = "https://app.sdk-vendor.example/api/";

  public static final String ONE_STEP_STAGING_END_POINT = "https://dev.app.sdk-vendor.example/api/";

  public static final int SDK_VERSION_CODE = 10700;

  public static final String SDK_VERSION_NAME = "1.7.0-alpha02";
}
