/*
 * Forwards params to DmmGamesOpenSocialApiBridge and returns its reply; the gameEngine argument is
 * not read.
 */
package com.galratix.games.android.bridge.sdk.store.interpreter;

import com.galratix.games.android.bridge.sdk.store.BuildConfig;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridge;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.google.gson.JsonObject;

public class DmmGamesStoreSdkBridgeOpenSocialApiInterpreter implements DmmGamesStoreSdkBridgeInterpreter {
	@Override
	public String execute(final JsonObject gameEngine, final JsonObject params) {
		// The SDK version is set on the result JSON class before every call.
		DmmGamesOpenSocialApiBridgeResultJson.setSdkVersion(BuildConfig.SDK_VERSION);
		return DmmGamesOpenSocialApiBridge.execute(params);
	}
}
