/*
 * Proxies a page's HTTP request through the makeRequest OpenSocial API and returns the response as
 * JSON. Shared settings go on the builder first, then the target url, any post data and a public
 * key for the signature, taken from "params". The request runs on the executor and the parsed
 * response is serialized. Any failure is returned as an error result instead of being thrown.
 */
package com.galratix.games.bridge.opensocial.executor;

import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.galratix.games.bridge.opensocial.DmmGamesOpenSocialApiBridgeResultJson;
import com.galratix.games.bridge.opensocial.parameter.DmmGamesMakeRequestApiBridgeParameterJson;
import com.google.gson.JsonObject;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;

public class DmmGamesMakeRequestApiBridgeCommandInterpreter extends DmmGamesOpenSocialApiBridgeCommandInterpreter {

	@Override
	public String execute(DmmOpenSocialApiOAuthConsumer consumer, Boolean is2Legged, String endpoint, JsonObject params,
			ExecutorService executor) {
		try {
			DmmGamesMakeRequestApi.Builder builder = new DmmGamesMakeRequestApi.Builder();

			// The proxy's own endpoint is the one init sets on DmmGamesMakeRequestApi.
			setCommonParam(builder, consumer, is2Legged, endpoint);

			DmmGamesMakeRequestApiBridgeParameterJson model = GSON.fromJson(params, DmmGamesMakeRequestApiBridgeParameterJson.class);
			// Absent params give a null model, and the error thrown here is turned into an error
			// result below.
			if (model == null) {
				throw new DmmGamesBridgeParameterException("\"params\" parameter must be set.");
			}

			// url
			builder.setUrl(model.getUrl());

			// postData
			if (model.getPostData() != null) {
				// A null map is skipped, but an empty map is still passed to addPostData.
				builder.addPostData(model.getPostData());
			}

			// oauthSignaturePublicKey
			if (!StringUtil.isEmpty(model.getOauthSignaturePublicKey())) {
				// The key is set only when it is non-empty.
				builder.setOAuthSignaturePublicKey(model.getOauthSignaturePublicKey());
			}

			// The url was set even when null, so a missing url reaches the builder unchecked here.
			DmmGamesMakeRequestApi.Request request = builder.build();
			// On HTTP 500 the API fetches a new security token and retries once.
			DmmGamesMakeRequestApi.Response response = request.execute(executor).get();

			// The result holds the response status together with its parsed model.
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
