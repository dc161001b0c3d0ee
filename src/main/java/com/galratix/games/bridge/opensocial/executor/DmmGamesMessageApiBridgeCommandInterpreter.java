/*
 * Sends a message through the message OpenSocial API for one bridge command and returns the
 * outcome as JSON. Shared settings go on the builder first; then the guid and message collection
 * id are copied from "params" where they are given, along with the message itself. Any failure,
 * missing params included, is returned as an error result and not thrown.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesMessageApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesMessageApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesMessageApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesMessageApi.Builder builder = new DmmGamesMessageApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesMessageApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesMessageApiBridgeParameterJson.class);
			if (model == null) {
				// Gson gives null for absent params; the exception thrown here ends in the catches
				// below.
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// guid
			if (!StringUtil.isEmpty(model.getGuid())) {
				// Empty or null values are skipped, so the builder keeps its own guid.
				builder.setGuid(model.getGuid());
			}

			// msgCollId
			if (!StringUtil.isEmpty(model.getMsgCollId())) {
				// The same rule applies to msgCollId; the message model on the next step is set
				// even when null.
				builder.setMsgCollId(model.getMsgCollId());
			}

			// message
			builder.setMessageModel(model.getMessage());

			DmmGamesMessageApi.Request request = builder.build();
			// The request runs with the given executor, and get() waits for its response.
			DmmGamesMessageApi.Response response = request.execute(executor).get();

			// The API keeps the reply unparsed, so the result carries its status and error only.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response));
		} catch (OpenSocialApiIllegalParameterException e) {
			// The API's parameter error is reported as a bridge parameter error, keeping its
			// message and cause.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			// Any other throwable is put into the result so that execute never throws.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
