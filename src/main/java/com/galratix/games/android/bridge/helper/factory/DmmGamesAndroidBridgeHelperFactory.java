/*
 * Builds a ready helper from the gameEngine parameters by parsing them, resolving the engine kind,
 * instantiating the helper and then passing it the engine-specific JSON. The JsonObject and String
 * overloads parse directly with Gson, so their parse errors reach callers unwrapped.
 */
package com.galratix.games.android.bridge.helper.factory;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DmmGamesAndroidBridgeHelperFactory {
  private static final Gson GSON = new Gson();

  public static DmmGamesAndroidBridgeHelper getHelper(JsonObject object) {
    return getHelper(GSON.fromJson(object, DmmGamesAndroidBridgeGameEngineParameter.class));
  }

  public static DmmGamesAndroidBridgeHelper getHelper(String engineParameter) {
    return getHelper(GSON.fromJson(engineParameter, DmmGamesAndroidBridgeGameEngineParameter.class));
  }

  public static DmmGamesAndroidBridgeHelper getHelper(DmmGamesAndroidBridgeGameEngineParameter parameter) {
    // Gson yields null for null input, so that case ends here.
    if (parameter == null) {
      throw new DmmGamesBridgeParameterException("Game Engine must not be null.");
    }
    DmmGamesAndroidBridgeHelper instance = parameter.getGameEngineKind().newHelper();
    if (instance == null) {
      throw new DmmGamesBridgeParameterException("Game Engine Helper not implemented.");
    }

    // Runs after creation; a missing gameEngineParameter arrives as null, which the shown helpers
    // ignore.
    instance.setJsonParameter(parameter.getGameEngineParameter());

    return instance;
  }
}
