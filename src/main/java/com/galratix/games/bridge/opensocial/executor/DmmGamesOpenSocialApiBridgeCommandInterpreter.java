package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesOpenSocialApi;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;

/**
 * Base of the interpreters that {@link com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeSupportedApi}
 * names: each builds its API's request from the command's "params", runs it and returns the result
 * JSON. Created by reflection, so each needs a public no-argument constructor.
 */
public abstract class DmmGamesOpenSocialApiBridgeCommandInterpreter {

	/**
	 * Gson keeps no per-call state, so one instance serves every interpreter and thread.
	 */
	protected static final Gson GSON = new Gson();

	/**
	 * Applies what every command may carry. A consumer from the command replaces the default one
	 * (the SDK's, after init); a two-legged call drops the consumer's token and secret, keeping the
	 * requestor id; an endpoint replaces the default OpenSocial endpoint.
	 */
	protected void setCommonParam(DmmGamesOpenSocialApi.Builder<?, ?> builder, DmmOpenSocialApiOAuthConsumer consumer,
			Boolean is2Legged, String endpoint) {
		if (consumer != null) {
			builder.setConsumer(consumer);
		}
		// Runs after the consumer is set, so a command-supplied consumer is stripped too. A null
		// is2Legged counts as false.
		if (Boolean.TRUE.equals(is2Legged) && builder.getConsumer() != null) {
			builder.getConsumer().setTokenWithSecret(null, null);
		}
		// Only null keeps the default; an empty string still replaces it.
		if (endpoint != null) {
			builder.setOpenSocialEndpoint(endpoint);
		}
	}

	/**
	 * Never throws: every failure comes back as the result JSON's error.
	 */
	public abstract String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor);
}
