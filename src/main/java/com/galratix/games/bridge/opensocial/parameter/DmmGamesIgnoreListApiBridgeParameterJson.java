/*
 * Gson reads the ignore list command's params into this class. Strings are copied to the builder
 * only when non-empty, and the numbers only when present.
 */
package com.galratix.games.bridge.opensocial.parameter;

import com.google.gson.annotations.SerializedName;

/**
 * "params" of the ignoreList command, e.g. {"guid":"@me","selector":"@all","pid":"2","count":10}.
 */
public class DmmGamesIgnoreListApiBridgeParameterJson {

	@SerializedName("guid")
	private String guid;

	@SerializedName("selector")
	private String selector;

	@SerializedName("pid")
	private String pid;

	/**
	 * Boxed so that an absent count stays null and is skipped; a primitive int would read as 0 and
	 * be sent.
	 */
	@SerializedName("count")
	private Integer count;

	@SerializedName("startIndex")
	private Integer startIndex;

	public String getGuid() {
		return guid;
	}

	public String getSelector() {
		return selector;
	}

	public String getPid() {
		return pid;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getStartIndex() {
		return startIndex;
	}
}
