package com.lannoren.appmakerstorenative;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exampleFlavor";
  public static final int VERSION_CODE = 196;
  public static final String VERSION_NAME = "1.0";
  public static final String API_DOMAIN = "http://api.example";
  public static final int API_VERSION = 17;
  public static final String APP_UID = "APP_UID_PLACEHOLDER";
}
