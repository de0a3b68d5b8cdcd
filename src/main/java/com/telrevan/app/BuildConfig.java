package com.telrevan.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.telrevan.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skeleton";
  public static final int VERSION_CODE = 86;
  public static final String VERSION_NAME = "1.15.18";
  public static final boolean openvpn3 = false;
}
