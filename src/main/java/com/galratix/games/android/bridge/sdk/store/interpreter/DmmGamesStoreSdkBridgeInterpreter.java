package com.galratix.games.android.bridge.sdk.store.interpreter;

import com.google.gson.JsonObject;

/**
 * Runs one kind of store SDK bridge function with its "params" object and returns the result JSON.
 */
public interface DmmGamesStoreSdkBridgeInterpreter {
	/**
	 * The returned JSON string is what DmmGamesStoreSdkBridge.execute returns.
	 */
	String execute(JsonObject gameEngine, JsonObject params);
}
