package com.zh.thinnas;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zh.thinnas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "thinnas";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "3.2.84";
}
