package com.galledex.iball;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galledex.iball";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cst";
  public static final int VERSION_CODE = 2220;
  public static final String VERSION_NAME = "2.2.2";
}
