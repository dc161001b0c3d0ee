/*
 * Gson reads the message command's params into this class. The interpreter sets guid and msgCollId
 * only when non-empty, and passes message as it is, null if absent.
 */
package com.galratix.games.bridge.opensocial.parameter;

import com.galratix.games.api.opensocial.DmmGamesMessageApi;
import com.google.gson.annotations.SerializedName;

/**
 * "params" of the message command, e.g. {"guid":"@me","msgCollId":"@outbox","message":{"title":"...",
 * "body":"...","recipients":["2"],"urls":[{"value":"...","type":"..."}]}}.
 */
public class DmmGamesMessageApiBridgeParameterJson {

	@SerializedName("guid")
	private String guid;

	@SerializedName("msgCollId")
	private String msgCollId;

	/**
	 * Parsed straight into the API's request model, so its keys follow that model's serialized
	 * names.
	 */
	@SerializedName("message")
	private DmmGamesMessageApi.Request.Model message;

	public String getGuid() {
		return guid;
	}

	public String getMsgCollId() {
		return msgCollId;
	}

	public DmmGamesMessageApi.Request.Model getMessage() {
		return message;
	}
}
