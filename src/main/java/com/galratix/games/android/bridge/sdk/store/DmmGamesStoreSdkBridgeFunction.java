/*
 * Gson maps the engine's request onto this class: a kind string plus a raw JSON params object,
 * with the kind resolved through DmmGamesStoreSdkBridgeFunctionKind.valueFrom.
 */
package com.galratix.games.android.bridge.sdk.store;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DmmGamesStoreSdkBridgeFunction {
	@SerializedName("kind")
	private String kind;

	@SerializedName("params")
	private JsonObject functionParameters;

	public DmmGamesStoreSdkBridgeFunctionKind getFunctionKind() {
		return DmmGamesStoreSdkBridgeFunctionKind.valueFrom(this.kind);
	}

	public String getRawFunctionKind() {
		return this.kind;
	}

	public JsonObject getFunctionParameters() {
		return this.functionParameters;
	}
}
