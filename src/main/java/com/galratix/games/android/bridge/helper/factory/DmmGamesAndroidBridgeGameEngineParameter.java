/*
 * Holds the gameEngine JSON object, which is an engine name plus an engine-specific object, and
 * turns the name into an engine kind. Both valueFrom overloads parse with one shared Gson instance
 * and report any parse failure or null result as the same JSON format exception.
 */
package com.galratix.games.android.bridge.helper.factory;

import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DmmGamesAndroidBridgeGameEngineParameter {
  private static final Gson GSON = new Gson();

  /**
   * Read from "gameEngineName"; stays null when the key is absent, which getGameEngineKind then
   * rejects.
   */
  @SerializedName("gameEngineName")
  private String gameEngineName;

  /**
   * Kept as raw JSON and handed unparsed to the chosen helper's setJsonParameter by the factory.
   */
  @SerializedName("gameEngineParameter")
  private JsonObject gameEngineParameter;

  public String getGameEngineName() {
    return gameEngineName;
  }

  /**
   * Resolved anew on each call, so an unknown or missing name throws here rather than at parse
   * time.
   */
  public DmmGamesAndroidBridgeGameEngineKind getGameEngineKind() {
    return DmmGamesAndroidBridgeGameEngineKind.valueFrom(gameEngineName);
  }

  public JsonObject getGameEngineParameter() {
    return gameEngineParameter;
  }

  public static DmmGamesAndroidBridgeGameEngineParameter valueFrom(JsonObject object) {

    DmmGamesAndroidBridgeGameEngineParameter instance;

    try {
      instance = GSON.fromJson(object, DmmGamesAndroidBridgeGameEngineParameter.class);
    } catch (Throwable e) {
      throw new DmmGamesBridgeJsonFormatException("Parameter : \"gameEngine\" is invalid.", e);
    }

    // Gson returns null for null input, which is reported the same way as malformed JSON.
    if (instance == null) {
      throw new DmmGamesBridgeJsonFormatException("Parameter : \"gameEngine\" is invalid.");
    }

    return instance;
  }

  public static DmmGamesAndroidBridgeGameEngineParameter valueFrom(String rawJson) {

    DmmGamesAndroidBridgeGameEngineParameter instance;

    try {
      instance = GSON.fromJson(rawJson, DmmGamesAndroidBridgeGameEngineParameter.class);
    } catch (Throwable e) {
      throw new DmmGamesBridgeJsonFormatException("Parameter : \"gameEngine\" is invalid.", e);
    }

    if (instance == null) {
      throw new DmmGamesBridgeJsonFormatException("Parameter : \"gameEngine\" is invalid.");
    }

    return instance;
  }
}
