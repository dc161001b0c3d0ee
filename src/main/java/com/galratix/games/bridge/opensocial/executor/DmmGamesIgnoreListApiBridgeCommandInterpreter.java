/*
 * Runs the ignore list OpenSocial API for one bridge command and returns the response as JSON.
 * Shared settings go on the builder first; then the guid, selector, pid, count and startIndex
 * fields from "params" are copied over, but only where they are given. The request is run and its
 * parsed model is prepared before GSON writes it. Every failure comes back as an error result in
 * the JSON, never as an exception.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesIgnoreListApi;
import com.galratix.games.api.opensocial.DmmGamesOpenSocialSelector;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesIgnoreListApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesIgnoreListApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesIgnoreListApi.Builder builder = new DmmGamesIgnoreListApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesIgnoreListApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesIgnoreListApiBridgeParameterJson.class);
			// Gson returns null for absent params; the error thrown here is caught below and
			// returned as JSON.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// guid
			if (!StringUtil.isEmpty(model.getGuid())) {
				// Empty or null strings are skipped so the builder keeps its own guid.
				builder.setGuid(model.getGuid());
			}

			// selector
			if (!StringUtil.isEmpty(model.getSelector())) {
				// An unknown selector string fails in valueFrom, and the failure lands in the
				// catch branches below.
				builder.setSelector(DmmGamesOpenSocialSelector.valueFrom(model.getSelector()));
			}

			// pid
			if (!StringUtil.isEmpty(model.getPid())) {
				builder.setPid(model.getPid());
			}

			// count
			if (model.getCount() != null) {
				// count is an Integer, so a count of 0 from the page is set, while an absent count
				// leaves the builder's value.
				builder.setCount(model.getCount());
			}

			// startIndex
			if (model.getStartIndex() != null) {
				// startIndex follows the same rule as count: it is skipped only when null.
				builder.setStartIndex(model.getStartIndex());
			}

			DmmGamesIgnoreListApi.Request request = builder.build();
			DmmGamesIgnoreListApi.Response response = request.execute(executor).get();

			// The parsed model may be null; it is passed to the result as it is.
			DmmGamesIgnoreListApi.Response.Model responseModel = response.get();
			// シリアライズ前にitemsを取得しておく
			if (responseModel != null) {
				// The list that getItems returns is discarded; only the call's effect on the model
				// matters, before GSON reads it.
				responseModel.getItems();
			}

			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response, responseModel));
		} catch (OpenSocialApiIllegalParameterException e) {
			// The API's parameter error becomes a bridge parameter error with the same message.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			// Any other throwable is written into the result so that execute never throws.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
