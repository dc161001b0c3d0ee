package com.galratix.games.android.bridge.helper;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

/**
 * What the bridge needs from a game engine: its activity, its parameter from the request JSON and
 * a way to send a callback to the engine. One implementation per engine, created by
 * {@link com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeHelperFactory}.
 */
public interface DmmGamesAndroidBridgeHelper {
    /**
     * The application context outlives any one activity of the engine.
     */
    Context getApplicationContext();

    /**
     * For Unity this is UnityPlayer.currentActivity, which must be set before the first command.
     */
    Activity getCurrentActivity();

    /**
     * Takes the engine's "gameEngineParameter" object; null keeps the earlier one.
     */
    void setJsonParameter(JsonObject parameter);

    /**
     * Sends the result to the engine, to the given callback when it is the engine's callback type,
     * otherwise to the one from the JSON parameter.
     */
    void sendCallback(Object callbackInfo, String result);

    /**
     * The callback from the JSON parameter, or null when none is set.
     */
    Object getCallbackTarget();
}
