/*
 * Gson reads the activity command's params into this class. The interpreter copies guid, selector
 * and appId only when they are non-empty, and passes activity even when it is absent, as null.
 */
package com.galratix.games.bridge.opensocial.parameter;

import com.galratix.games.api.opensocial.DmmGamesActivityApi;
import com.google.gson.annotations.SerializedName;

/**
 * "params" of the activity command, e.g. {"guid":"@me","selector":"@self","appId":"123",
 * "activity":{"title":"...","url":"...","mobileUrl":"...","touchUrl":"..."}}.
 */
public class DmmGamesActivityApiBridgeParameterJson {

	@SerializedName("guid")
	private String guid;

	@SerializedName("selector")
	private String selector;

	@SerializedName("appId")
	private String appId;

	/**
	 * Parsed straight into the API's request model, so its keys follow that model's serialized
	 * names.
	 */
	@SerializedName("activity")
	private DmmGamesActivityApi.Request.Model activity;

	public String getGuid() {
		return guid;
	}

	public String getSelector() {
		return selector;
	}

	public String getAppId() {
		return appId;
	}

	public DmmGamesActivityApi.Request.Model getActivity() {
		return activity;
	}
}
