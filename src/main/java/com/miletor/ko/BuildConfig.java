package com.miletor.ko;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miletor.ko";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 764;
  public static final String VERSION_NAME = "12.3";
}
