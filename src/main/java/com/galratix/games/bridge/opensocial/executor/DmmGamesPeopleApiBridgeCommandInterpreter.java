/*
 * Handles the people command: after the shared OAuth and endpoint settings, it decodes params into
 * a people parameter model, copies each value that is set onto a people API builder, runs the
 * request on the shared executor and blocks for the response. The response and its parsed model
 * are serialised into a result JSON. A parameter error from the API layer becomes a bridge
 * parameter error, and any other throwable becomes a generic error result.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesOpenSocialSelector;
import com.galratix.games.api.opensocial.DmmGamesPeopleApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesPeopleApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesPeopleApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesPeopleApi.Builder builder = new DmmGamesPeopleApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesPeopleApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesPeopleApiBridgeParameterJson.class);
			// Gson returns null for absent params; the exception thrown here is caught by the
			// general Throwable branch below.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// guid
			if (!StringUtil.isEmpty(model.getGuid())) {
				builder.setGuid(model.getGuid());
			}

			// selector
			if (!StringUtil.isEmpty(model.getSelector())) {
				builder.setSelector(DmmGamesOpenSocialSelector.valueFrom(model.getSelector()));
			}

			// count
			if (model.getCount() != null) {
				builder.setCount(model.getCount());
			}

			// startIndex
			if (model.getStartIndex() != null) {
				builder.setStartIndex(model.getStartIndex());
			}

			// filter
			if (model.getFilter() != null) {
				builder.setFilter(model.getFilter().getFilter());
			}

			// fields
			if ((model.getFields() != null) && (model.getFields().size() > 0)) {
				builder.addFields(model.getFields());
			}

			DmmGamesPeopleApi.Request request = builder.build();
			// get blocks until the request completes; interruption or execution failures fall into
			// the Throwable catch.
			DmmGamesPeopleApi.Response response = request.execute(executor).get();

			// A null model makes the following getItems call throw, which the Throwable catch
			// turns into an error result.
			DmmGamesPeopleApi.Response.Model responseModel = response.get();
			// シリアライズ前にitemsを取得しておく
			responseModel.getItems();

			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response, response.get()));
		} catch (OpenSocialApiIllegalParameterException e) {
			// Rewrapped so the result reports a bridge parameter error while keeping the API
			// message and the original cause.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
