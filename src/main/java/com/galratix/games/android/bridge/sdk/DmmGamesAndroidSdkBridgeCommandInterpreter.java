/*
 * Contract for each SDK type's interpreter: its type name, the features it supports for an engine,
 * and execution of a function.
 */
package com.galratix.games.android.bridge.sdk;

import com.google.gson.JsonObject;

public interface DmmGamesAndroidSdkBridgeCommandInterpreter {
    String getSdkTypeName();

    JsonObject getSupportedFeatures(JsonObject gameEngine);

    String execute(JsonObject gameEngine, JsonObject function);
}
