/*
 * Gson binding of an SDK bridge request: an sdkType name plus gameEngine and function JSON
 * objects, which are passed to the interpreter unchanged. valueFrom parses the request string, and
 * getSdkType resolves the raw name again on each call.
 */
package com.galratix.games.android.bridge.sdk;

import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DmmGamesAndroidSdkBridgeParameter {
    private static final Gson GSON = new Gson();

    @SerializedName("sdkType")
    private String sdkType;

    @SerializedName("gameEngine")
    private JsonObject gameEngine;

    @SerializedName("function")
    private JsonObject function;

    public String getRawSdkType() {
        return sdkType;
    }

    /**
     * Returns null for a null or unmatched name, which execute reports as not supported.
     */
    public DmmGamesAndroidSdkBridgeSdkType getSdkType() {
        return DmmGamesAndroidSdkBridgeSdkType.valueFrom(sdkType);
    }

    public JsonObject getGameEngine() {
        return gameEngine;
    }

    public JsonObject getFunction() {
        return function;
    }

    /**
     * Any Throwable from Gson becomes DmmGamesBridgeJsonFormatException, so execute reports it as
     * a bridge error rather than a fatal one.
     */
    public static DmmGamesAndroidSdkBridgeParameter valueFrom(String json) {
        try {
            return GSON.fromJson(json, DmmGamesAndroidSdkBridgeParameter.class);
        } catch (Throwable th) {
            throw new DmmGamesBridgeJsonFormatException("Illegal json format.");
        }
    }
}
