/*
 * Runs the payment OpenSocial API for one bridge command and returns the response as JSON. Shared
 * settings go on the builder first, then the guid, selector, appId and paymentId from "params"
 * where they are non-empty, and always the payment model. The request is built, run on the
 * executor, and its status and parsed model are serialized. Failures come back as error results.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesOpenSocialSelector;
import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesPaymentApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesPaymentApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesPaymentApi.Builder builder = new DmmGamesPaymentApi.Builder();

			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesPaymentApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesPaymentApiBridgeParameterJson.class);
			// Absent params give a null model; the exception thrown here is returned as an error
			// result by the catches below.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// guid
			if (!StringUtil.isEmpty(model.getGuid())) {
				// An empty or null guid is skipped, so the builder keeps its own value.
				builder.setGuid(model.getGuid());
			}

			// selector
			if (!StringUtil.isEmpty(model.getSelector())) {
				// An unknown selector fails in valueFrom, and that failure ends in a catch branch
				// below.
				builder.setSelector(DmmGamesOpenSocialSelector.valueFrom(model.getSelector()));
			}

			// appId
			if (!StringUtil.isEmpty(model.getAppId())) {
				builder.setAppId(model.getAppId());
			}

			// paymentId
			if (!StringUtil.isEmpty(model.getPaymentId())) {
				// An empty paymentId is skipped like an absent one, so "" never counts as an id.
				builder.setPaymentId(model.getPaymentId());
			}

			// payment
			builder.setRequestModel(model.getPayment());

			DmmGamesPaymentApi.Request request = builder.build();
			// The request runs with the given executor, and get() waits for its response.
			DmmGamesPaymentApi.Response response = request.execute(executor).get();

			// The model holds the transactionUrl that openPayment opens.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(response, response.get()));
		} catch (OpenSocialApiIllegalParameterException e) {
			// The API's parameter error becomes a bridge parameter error with the same message.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(new DmmGamesBridgeParameterException(e.getMessage(), e)));
		} catch (Throwable e) {
			// Any other throwable, such as one from get(), is written into the result JSON
			// instead.
			return GSON.toJson(new DmmGamesOpenSocialApiBridgeResultJson(e));
		}
	}

}
