/*
 * Gson binding for one bridge command: each field is filled from the JSON key in its annotation
 * and exposed through a getter.
 */
package com.galratix.games.bridge.opensocial;

import com.galratix.games.bridge.opensocial.oauth.DmmGamesOpenSocialOAuthModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DmmGamesOpenSocialApiBridgeParameter {

	@SerializedName("apiName")
	private String apiName;

	@SerializedName("params")
	private JsonObject params;

	@SerializedName("oauth")
	private DmmGamesOpenSocialOAuthModel oauthModel;

	@SerializedName("isTwoLeggedOAuth")
	private Boolean is2Legged;

	@SerializedName("endpoint")
	private String endpoint;

	public DmmGamesOpenSocialApiBridgeParameter() {
	}

	public JsonObject getParams() {
		return params;
	}

	/**
	 * Resolved on every call and null for a missing or unknown name; getRawCommand returns the
	 * text exactly as sent.
	 */
	public DmmGamesOpenSocialApiBridgeSupportedApi getApiName() {
		return DmmGamesOpenSocialApiBridgeSupportedApi.valueFrom(apiName);
	}

	public String getRawCommand() {
		return apiName;
	}

	public DmmGamesOpenSocialOAuthModel getOauthModel() {
		return oauthModel;
	}

	public Boolean is2Legged() {
		return is2Legged;
	}

	public String getEndpoint() {
		return endpoint;
	}

}
