/*
 * Resolves an engine name to one of these constants and creates the matching helper by reflection
 * from a fully qualified class name, so each helper class is only loaded at run time. The factory
 * calls valueFrom first, then newHelper on the result.
 */
package com.galratix.games.android.bridge.helper.factory;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.error.DmmGamesAndroidBridgeGameEngineNotSupportException;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;

public enum DmmGamesAndroidBridgeGameEngineKind {
  Unity("com.galratix.games.android.bridge.helper.unity.DmmGamesAndroidBridgeUnityHelper"),
  TestStub("com.galratix.games.android.bridge.helper.stub.DmmGamesAndroidBridgeStubHelper"),
  JavaScript("com.galratix.games.android.bridge.helper.javascript.DmmGamesAndroidBridgeJavaScriptHelper"),
  /**
   * Shares its helper class with JavaScript, so both kinds get the same implementation.
   */
  CocosCreator("com.galratix.games.android.bridge.helper.javascript.DmmGamesAndroidBridgeJavaScriptHelper"),
  ;

  private final String className;

  DmmGamesAndroidBridgeGameEngineKind(String className) {
    this.className = className;
  }

  /**
   * Loads the class and calls its no-argument constructor on every call, giving a fresh helper
   * each time; a missing class, a failing constructor or a wrong type all become the not-supported
   * exception with the cause kept.
   */
  DmmGamesAndroidBridgeHelper newHelper() {
    try {
      return (DmmGamesAndroidBridgeHelper) Class.forName(className).newInstance();
    } catch (Throwable e) {
      throw new DmmGamesAndroidBridgeGameEngineNotSupportException("Game Engine : "
          + this.name()
          + " is not implemented.", e);
    }
  }

  public static DmmGamesAndroidBridgeGameEngineKind valueFrom(String engineName) {
    if (engineName == null) {
      throw new DmmGamesBridgeParameterException("Game Engine Name is null.");
    }
    for (DmmGamesAndroidBridgeGameEngineKind value : DmmGamesAndroidBridgeGameEngineKind.values()) {
      // Matching ignores case, so "unity" and "UNITY" both resolve to Unity.
      if (engineName.equalsIgnoreCase(value.name())) {
        return value;
      }
    }
    throw new DmmGamesAndroidBridgeGameEngineNotSupportException("Game Engine : "
        + engineName
        + " is not supported.");
  }
}
