package com.galratix.games.android.bridge.helper.javascript;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** @deprecated APPLICATION_ID is unreliable in library modules. Always use
     {@code com.galratix.games.android.bridge.helper.javascript.BuildConfig.LIBRARY_PACKAGE_NAME}
     to get the package name of your library. */
  @Deprecated
  public static final String APPLICATION_ID = "com.galratix.games.android.bridge.helper.javascript";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = -1;

  public static final String VERSION_NAME = "";

  public static final String SDK_VERSION = "1.2.0";

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "com.galratix.games.android.bridge.helper.javascript";
}
