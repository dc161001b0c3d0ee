/*
 * Runs the activity OpenSocial API for one bridge command and returns the outcome as JSON. It
 * applies the shared consumer, two-legged and endpoint settings first, then copies the fields of
 * "params" onto the builder, builds and runs the request, and serializes the response. Every
 * failure, missing params included, comes back as an error result, so the caller gets a string in
 * every case.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesActivityApi;
import com.galratix.games.api.opensocial.DmmGamesOpenSocialSelector;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesActivityApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesActivityApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesActivityApi.Builder builder = new DmmGamesActivityApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesActivityApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesActivityApiBridgeParameterJson.class);
			// Gson gives null when params is absent, and the exception thrown here is caught below
			// and returned as an error result.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// guid
			if (!StringUtil.isEmpty(model.getGuid())) {
				// Values that StringUtil.isEmpty rejects are not set, so an empty string behaves
				// like an absent one and the builder keeps its own value.
				builder.setGuid(model.getGuid());
			}

			// selector
			if (!StringUtil.isEmpty(model.getSelector())) {
				// The selector string is mapped by DmmGamesOpenSocialSelector.valueFrom; anything
				// it throws ends in the catch branches below.
				builder.setSelector(DmmGamesOpenSocialSelector.valueFrom(model.getSelector()));
			}

			// appId
			if (!StringUtil.isEmpty(model.getAppId())) {
				builder.setAppId(model.getAppId());
			}

			// activity
			builder.setModel(model.getActivity());

			DmmGamesActivityApi.Request request = builder.build();
			// The request runs with the given executor, and get() waits for its response before
			// the result is written.
			DmmGamesActivityApi.Response response = request.execute(executor).get();

			// The API keeps the reply unparsed, so the result carries its status and error only.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response));
		} catch (OpenSocialApiIllegalParameterException e) {
			// A parameter error from the API is reported as a bridge parameter error, with the
			// same message and the original as its cause.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			// Any other throwable, such as one from get(), is put into the result JSON instead of
			// being thrown.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
