package com.galratix.games.bridge.opensocial.parameter;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * "params" of the makeRequest command, e.g. {"url":"https://game.example/api","postData":{"a":"1"},
 * "oauthSignaturePublicKey":"..."}; without postData the proxied request is a GET.
 */
public class DmmGamesMakeRequestApiBridgeParameterJson {

	@SerializedName("url")
	private String url;

	/**
	 * Each value is read as a string; a JSON number becomes its text, a nested object fails to
	 * parse.
	 */
	@SerializedName("postData")
	private Map<String, String> postData;

	/**
	 * Passed on only when non-empty.
	 */
	@SerializedName("oauthSignaturePublicKey")
	private String oauthSignaturePublicKey;

	public String getUrl() {
		return url;
	}

	public Map<String, String> getPostData() {
		return postData;
	}

	public String getOauthSignaturePublicKey() {
		return oauthSignaturePublicKey;
	}
}
