/*
 * Runs the inspection OpenSocial API for one bridge command and returns the response as JSON.
 * Shared settings go on the builder first, then the appId, method, textId and data from "params".
 * The request is built and run, and a successful response is written by a Gson that keeps only
 * exposed fields. Failures come back as error results written with the plain GSON.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesInspectionApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesInspectionApiBridgeParameterJson;
import com.galratix.games.http.Method;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesInspectionApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	/**
	 * The inspection model exposes only its raw "entry" (it also holds a Gson of its own), so the
	 * result is written with the exposed fields alone.
	 */
	private static final Gson EXPOSED_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesInspectionApi.Builder builder = new DmmGamesInspectionApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesInspectionApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesInspectionApiBridgeParameterJson.class);
			// Absent params give a null model; the error thrown here comes back as an error result
			// through the catches below.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// appId
			if (!StringUtil.isEmpty(model.getAppId())) {
				// An empty appId is skipped, so the builder keeps its own value.
				builder.setAppId(model.getAppId());
			}

			// method (an absent or unknown method keeps GET)
			builder.setMethod(Method.valueFrom(model.getMethod()));

			// textId
			if (!StringUtil.isEmpty(model.getTextId())) {
				// The textId is set only when non-empty; data, on the next step, is passed even
				// when null.
				builder.setTextId(model.getTextId());
			}

			// data
			builder.setData(model.getData());

			// Both the GET and POST forms are built here from the method chosen above.
			DmmGamesInspectionApi.Request request = builder.build();
			DmmGamesInspectionApi.Response response = request.execute(executor).get();

			// Only this success path uses EXPOSED_GSON, so the model's own Gson and its other
			// fields stay out of the JSON.
			return EXPOSED_GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response, response.get()));
		} catch (OpenSocialApiIllegalParameterException e) {
			// The API's parameter error is reported as a bridge parameter error with the same
			// message and the original as its cause.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			// Any other throwable, such as one from get(), goes into the result JSON instead of
			// being thrown.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
