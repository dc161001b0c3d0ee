/*
 * Gson fills these four fields from the thumbnail command's JSON "params". Each is a String or a
 * list, so a missing key reads as null, and adjustVga stays a string rather than a parsed boolean.
 */
package com.galratix.games.bridge.opensocial.parameter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "params" of the thumbnail command, e.g. {"appId":"123","pids":["1","2"],"size":"large"}.
 */
public class DmmGamesThumbnailApiBridgeParameterJson {

	@SerializedName("appId")
	private String appId;

	@SerializedName("size")
	private String size;

	@SerializedName("adjustVga")
	private String adjustVga;

	@SerializedName("pids")
	private List<String> pids;

	public String getAppId() {
		return appId;
	}

	public String getSize() {
		return size;
	}

	public String getAdjustVga() {
		return adjustVga;
	}

	public List<String> getPids() {
		return pids;
	}
}
