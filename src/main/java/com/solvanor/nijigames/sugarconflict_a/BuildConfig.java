package com.solvanor.nijigames.sugarconflict_a;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvanor.nijigames.sugarconflict_a";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.00.01.00063";
  public static final int VERSION_CODE = 704;
}
