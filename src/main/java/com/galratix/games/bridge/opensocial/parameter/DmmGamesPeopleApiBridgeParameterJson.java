/*
 * Gson maps the JSON "params" of the people bridge command onto this class. Every field is a
 * reference type, so a key missing from the JSON stays null and callers must check for it before
 * use. The nested Filter keeps the three filter strings exactly as parsed and passes them
 * unchanged to the API's own Filter in getFilter.
 */
package com.galratix.games.bridge.opensocial.parameter;

import com.galratix.games.api.opensocial.DmmGamesPeopleApi;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "params" of the people command, e.g. {"guid":"@me","selector":"@friends","count":10,
 * "fields":["id","nickname"],"filter":{"filterBy":"hasApp","filterOp":"equals","filterValue":"true"}}.
 */
public class DmmGamesPeopleApiBridgeParameterJson {

	@SerializedName("guid")
	private String guid;

	@SerializedName("selector")
	private String selector;

	/**
	 * An Integer rather than an int, so an absent count reads as null instead of 0.
	 */
	@SerializedName("count")
	private Integer count;

	@SerializedName("startIndex")
	private Integer startIndex;

	@SerializedName("filter")
	private Filter filter;

	@SerializedName("fields")
	private List<String> fields;

	public String getGuid() {
		return guid;
	}

	public String getSelector() {
		return selector;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public Filter getFilter() {
		return filter;
	}

	public List<String> getFields() {
		return fields;
	}

	public static class Filter {

		@SerializedName("filterBy")
		private String filterBy;

		@SerializedName("filterOp")
		private String filterOp;

		@SerializedName("filterValue")
		private String filterValue;

		/**
		 * A filter with a missing part is ignored by the API, as the API's own Filter does.
		 */
		public DmmGamesPeopleApi.Filter getFilter() {
			return new DmmGamesPeopleApi.Filter(filterBy, filterOp, filterValue);
		}
	}
}
