package com.renvirex.ogame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.renvirex.ogame";
  public static final int VERSION_CODE = 4825;
  public static final String VERSION_NAME = "7.2.1";
}
