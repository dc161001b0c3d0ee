/*
 * Handles the thumbnail command: after the shared OAuth and endpoint settings, it decodes params
 * into a thumbnail parameter model and copies appId, size, adjustVga and pids onto a thumbnail API
 * builder when they are set. It then runs the request on the shared executor, blocks for the
 * response and serialises it with its parsed model. A parameter error from the API layer is
 * rewrapped as a bridge parameter error, and any other throwable becomes a generic error result.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesThumbnailApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesThumbnailApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesThumbnailApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesThumbnailApi.Builder builder = new DmmGamesThumbnailApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesThumbnailApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesThumbnailApiBridgeParameterJson.class);
			if (model == null) {
				// Absent params make Gson return null, and this exception is then reported through
				// the general Throwable catch.
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// appId
			if (!StringUtil.isEmpty(model.getAppId())) {
				builder.setAppId(model.getAppId());
			}

			// size
			if (!StringUtil.isEmpty(model.getSize())) {
				builder.setSize(model.getSize());
			}

			// adjustVga
			if (!StringUtil.isEmpty(model.getAdjustVga())) {
				builder.setAdjustVga(model.getAdjustVga());
			}

			// pids
			if (model.getPids() != null) {
				// Only null is checked here, so an empty pids list is still passed to addPids.
				builder.addPids(model.getPids());
			}

			DmmGamesThumbnailApi.Request request = builder.build();
			// get blocks until the request completes; interruption or execution failures fall into
			// the Throwable catch.
			DmmGamesThumbnailApi.Response response = request.execute(executor).get();

			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response, response.get()));
		} catch (OpenSocialApiIllegalParameterException e) {
			// Keeps the API message and cause while reporting the failure as a bridge parameter
			// error.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
