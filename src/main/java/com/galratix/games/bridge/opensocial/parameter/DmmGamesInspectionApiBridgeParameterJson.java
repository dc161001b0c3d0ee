package com.galratix.games.bridge.opensocial.parameter;

import com.google.gson.annotations.SerializedName;

/**
 * "params" of the inspection command, e.g. {"appId":"123","method":"POST","data":"text"} or
 * {"appId":"123","method":"GET","textId":"1"}; the method defaults to GET.
 */
public class DmmGamesInspectionApiBridgeParameterJson {

	@SerializedName("appId")
	private String appId;

	/**
	 * Free text; Method.valueFrom maps it, and a null or unknown value gives GET.
	 */
	@SerializedName("method")
	private String method;

	@SerializedName("textId")
	private String textId;

	@SerializedName("data")
	private String data;

	public String getAppId() {
		return appId;
	}

	public String getMethod() {
		return method;
	}

	public String getTextId() {
		return textId;
	}

	public String getData() {
		return data;
	}
}
