package com.drarotro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.drarotro.app.aw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "satelite_aw";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "";
}
