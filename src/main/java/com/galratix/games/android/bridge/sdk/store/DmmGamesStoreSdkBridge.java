package com.galratix.games.android.bridge.sdk.store;

import com.galratix.games.android.bridge.sdk.DmmGamesAndroidSdkBridgeCommandInterpreter;
import com.galratix.games.android.bridge.sdk.store.interpreter.DmmGamesStoreSdkBridgeInterpreter;
import com.galratix.games.android.bridge.sdk.store.interpreter.DmmGamesStoreSdkBridgeOpenSocialApiInterpreter;
import com.galratix.games.android.bridge.sdk.store.interpreter.DmmGamesStoreSdkBridgeSdkInterpreter;
import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Interpreter of sdkType "AndroidStoreSdk", loaded by name from
 * {@link com.galratix.games.android.bridge.sdk.DmmGamesAndroidSdkBridgeSdkType}: reads the
 * "function" object and hands its "params" to the interpreter of its kind. Errors are thrown as
 * bridge exceptions, which the caller turns into error JSON.
 */
public class DmmGamesStoreSdkBridge implements DmmGamesAndroidSdkBridgeCommandInterpreter {
	/**
	 * A Gson instance is thread-safe, so one is shared by all calls.
	 */
	private static final Gson GSON = new Gson();

	@Override
	public String getSdkTypeName() {
		// The request's sdkType must carry this string to reach this interpreter.
		return "AndroidStoreSdk";
	}

	/**
	 * The function kinds this SDK type answers, as {"functions":["SDK","OPEN_SOCIAL"]}.
	 */
	@Override
	public JsonObject getSupportedFeatures(JsonObject gameEngine) {
		JsonArray functions = new JsonArray();
		// Constant names in declaration order, never aliases: ["SDK","OPEN_SOCIAL"].
		for (DmmGamesStoreSdkBridgeFunctionKind kind : DmmGamesStoreSdkBridgeFunctionKind.values()) {
			functions.add(kind.name());
		}
		JsonObject features = new JsonObject();
		features.add("functions", functions);
		return features;
	}

	@Override
	public String execute(JsonObject gameEngine, JsonObject function) {
		DmmGamesStoreSdkBridgeFunction parsed;
		try {
			// Throwable is caught so that any Gson failure, such as a JsonSyntaxException, becomes
			// a bridge format error.
			parsed = GSON.fromJson(function, DmmGamesStoreSdkBridgeFunction.class);
		} catch (Throwable e) {
			throw new DmmGamesBridgeJsonFormatException("Parameter : \"function\" is invalid.", e);
		}
		// Gson returns null for a null or JSON-null "function".
		if (parsed == null) {
			throw new DmmGamesBridgeJsonFormatException("Parameter : \"function\" is invalid.");
		}
		DmmGamesStoreSdkBridgeFunctionKind kind = parsed.getFunctionKind();
		// Null for a missing or unknown kind; a missing kind shows as "null" in the message.
		if (kind == null) {
			throw new DmmGamesBridgeParameterException("function kind : \"" + parsed.getRawFunctionKind() + "\" is not supported.");
		}
		// A new interpreter for each call.
		DmmGamesStoreSdkBridgeInterpreter interpreter = kind == DmmGamesStoreSdkBridgeFunctionKind.SDK
				? new DmmGamesStoreSdkBridgeSdkInterpreter()
				: new DmmGamesStoreSdkBridgeOpenSocialApiInterpreter();
		// Any kind other than SDK reaches the OpenSocial interpreter, so a new kind needs its own
		// branch above.
		return interpreter.execute(gameEngine, parsed.getFunctionParameters());
	}
}
