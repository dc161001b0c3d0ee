/*
 * Builds GET requests to the openSocial people endpoint and parses the people it returns. A
 * Builder gathers guid, selector, field names, count, start index and a Filter, and its Request
 * copies them. The Request builds the path /people/guid/selector and a query of filter, fields,
 * count and startIndex parts joined by '&'. Count and start index reach the query only for the
 * FRIENDS and ALL selectors. On the response side, "entry" may be one object or an array, and the
 * first getItems call turns it into a list of Item.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DmmGamesPeopleApi {

	/**
	 * Private so the class only serves as a holder for its nested types.
	 */
	private DmmGamesPeopleApi() {

	}

	// Response
	/**
	 * Response Wrapper
	 *
	 */
	public static class Response extends DmmGamesOpenSocialApi.Response<Response.Model> {

		public Response() {
			super(Model.class);
		}

		public static class Model {

			@SerializedName("entry")
			private JsonElement rawEntries;
			@SerializedName("items")
			private List<Item> items;
			@SerializedName("totalResults")
			private Integer totalResults;
			@SerializedName("itemsPerPage")
			private Integer itemsPerPage;
			@SerializedName("startIndex")
			private Integer startIndex;

			public Integer getTotalResults() {
				return totalResults;
			}

			public Integer getItemsPerPage() {
				return itemsPerPage;
			}

			public Integer getStartIndex() {
				return startIndex;
			}

			// "entry" may be a single object or an array; it is parsed into items on first access
			public synchronized List<Item> getItems() {
				// Covers both a list parsed earlier and one that came directly from an "items"
				// key, so "entry" is not consulted when "items" was present.
				if (items != null) {
					// 既に設定されている
					return items;
				}
				if (rawEntries == null) {
					// Null only when the body had neither "items" nor "entry".
					return null;
				}

				final JsonArray jsonEntries;
				if (rawEntries.isJsonObject()) {
					// A single object is wrapped in a one-element array so the loop below handles
					// both shapes alike.
					jsonEntries = new JsonArray();
					jsonEntries.add(rawEntries);
				} else if (rawEntries.isJsonArray()) {
					jsonEntries = rawEntries.getAsJsonArray();
				} else {
					// Any other shape, such as a primitive, gives an empty list, which is cached
					// like a parsed one.
					items  = new ArrayList<Item>();
					return items;
				}
				// Each entry is converted by a fresh default Gson using the @SerializedName
				// mappings on Item.
				final Gson gson = new Gson();
				items = new ArrayList<Item>();
				for (final JsonElement rawEntry : jsonEntries) {
					items.add(gson.fromJson(rawEntry, Item.class));
				}

				// Dropping the raw tree leaves items as the only state; later calls return it at
				// once, and synchronization makes concurrent first calls parse only once.
				rawEntries = null;

				return items;
			}

			public static class Item {

				@SerializedName("id")
				private String id;
				@SerializedName("displayName")
				private String displayName;
				@SerializedName("nickname")
				private String nickname;
				@SerializedName("aboutMe")
				private String aboutMe;
				@SerializedName("age")
				private JsonPrimitive age;
				@SerializedName("birthday")
				private String birthday;
				@SerializedName("addresses")
				private Address addresses;

				@SerializedName("bloodType")
				private String bloodType;
				@SerializedName("gender")
				private String gender;
				@SerializedName("grade")
				private String grade;
				@SerializedName("profileUrl")
				private String profileUrl;
				@SerializedName("thumbnailUrl")
				private String thumbnailUrl;
				@SerializedName("thumbnailUrlSmall")
				private String thumbnailUrlSmall;
				@SerializedName("thumbnailUrlLarge")
				private String thumbnailUrlLarge;
				@SerializedName("thumbnailUrlHuge")
				private String thumbnailUrlHuge;
				@SerializedName("userType")
				private String userType;
				@SerializedName("hasApp")
				private Boolean hasApp;
				@SerializedName("client_user_id")
				private String clientUserId;
				@SerializedName("channel_user_id")
				private String channelUserId;

				public String getId() {
					return id;
				}

				public String getNickname() {
					return nickname;
				}

				public String getDisplayName() {
					return displayName;
				}

				public String getAboutMe() {
					return aboutMe;
				}

				public String getBirthday() {
					return birthday;
				}

				public Address getAddresses() {
					return addresses;
				}

				public String getProfileUrl() {
					return profileUrl;
				}

				public String getThumbnailUrl() {
					return thumbnailUrl;
				}

				public String getThumbnailUrlSmall() {
					return thumbnailUrlSmall;
				}

				public String getThumbnailUrlLarge() {
					return thumbnailUrlLarge;
				}

				public String getThumbnailUrlHuge() {
					return thumbnailUrlHuge;
				}

				public String getGender() {
					return gender;
				}

				public Integer getAge() {
					// Only a JSON number yields a value: 25 gives 25, while the string "25" or any
					// other non-number gives null.
					if (age == null) {
						return null;
					} else if (!age.isNumber()) {
						return null;
					} else {
						return age.getAsInt();
					}
				}

				public String getBloodType() {
					return bloodType;
				}

				public Boolean hasApp() {
					return hasApp;
				}

				public String getUserType() {
					return userType;
				}

				public String getGrade() {
					return grade;
				}

				public String getClientUserId() {
					return clientUserId;
				}

				public String getChannelUserId() {
					return channelUserId;
				}
			}

			public static class Address {

				@SerializedName("formatted")
				private String formatted;

				public String getFormatted() {
					return formatted;
				}

			}
		}

	}

	public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

		/**
		 * -1 marks count and start index as unset; the setters accept only values above 0, so once
		 * set they can be replaced but not cleared.
		 */
		private int count = -1;
		private int startIndex = -1;
		private Filter filter = Filter.NO_FILTER;
		/**
		 * A LinkedHashSet drops repeated field names while keeping their insertion order in the
		 * fields query.
		 */
		private Set<String> fields = new LinkedHashSet<String>();

		@Override
		protected Request buildInternal() {
			return new Request(this);
		}

		public Builder addField(final String field) {
			fields.add(field);
			return this;
		}

		public Builder addFields(final Collection<String> fields) {
			this.fields.addAll(fields);
			return this;
		}

		public Builder addFields(final String... fields) {
			for (final String field : fields) {
				addField(field);
			}
			return this;
		}

		public Builder setCount(final int count) {
			if (count > 0) {
				this.count = count;
			}
			return this;
		}

		public Builder setStartIndex(final int startIndex) {
			if (startIndex > 0) {
				this.startIndex = startIndex;
			}
			return this;
		}

		public Builder setFilter(final Filter filter) {
			// A null filter keeps whatever filter was set before, NO_FILTER by default.
			if (filter != null) {
				this.filter = filter;
			}
			return this;
		}

		@Override
		public String getGuid() {
			return super.getGuid();
		}

		@Override
		public Builder setGuid(final String guid) {
			return super.setGuid(guid);
		}

		@Override
		public DmmGamesOpenSocialSelector getSelector() {
			return super.getSelector();
		}

		@Override
		public Builder setSelector(final DmmGamesOpenSocialSelector selector) {
			return super.setSelector(selector);
		}

	}

	public static class Request extends DmmGamesOpenSocialApi.Request<Response> {

		private final int count;
		private final int startIndex;
		private final Filter filter;
		private final Set<String> fields = new LinkedHashSet<String>();

		private Request(final Builder builder) {
			super(Response.class, builder);
			this.count = builder.count;
			this.startIndex = builder.startIndex;
			this.filter = builder.filter;
			// Fields are copied, so adding fields to the builder after build does not change this
			// request.
			this.fields.addAll(builder.fields);
		}

		@Override
		protected String getQuery() {
			// Parts are appended in the fixed order filter, fields, count, startIndex. Example:
			// fields id and nickname, selector FRIENDS and count 10 give
			// fields=id,nickname&count=10.
			final String filterQuery = filter.getFilterString();
			final String fieldsQuery = getFieldQuery();
			final String countQuery = getCountQuery();
			final String startIndexQuery = getOffsetQuery();

			final StringBuilder sb = new StringBuilder();

			if (filterQuery != null) {
				sb.append(filterQuery).append('&');
			}

			if (fieldsQuery != null) {
				sb.append(fieldsQuery).append('&');
			}

			if (countQuery != null) {
				sb.append(countQuery).append('&');
			}

			if (startIndexQuery != null) {
				sb.append(startIndexQuery).append('&');
			}

			if (sb.length() > 0) {
				// Removes the trailing '&' left by the last part; with no parts the query is null
				// rather than empty.
				sb.setLength(sb.length() - 1);
				return sb.toString();
			} else {
				return null;
			}
		}

		@Override
		protected String getUrlPath() {
			return "/people/" + getGuid() + "/" + getSelector().getStringValue();
		}

		@Override
		protected void validate() {
			super.validate();
			if (getGuid() == null) {

				throw new OpenSocialApiIllegalParameterException("Guid must be set.");

			} else if (getSelector() == null) {

				throw new OpenSocialApiIllegalParameterException("Selector must be set.");

			}
		}

		@Override
		protected Method getHttpMethod() {
			return Method.GET;
		}

		private String getFieldQuery() {
			final StringBuilder sb = new StringBuilder();
			for (final String field : fields) {
				sb.append(field).append(',');
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
				// After the final comma is cut, the key is put in front, so ids a and b become
				// fields=a,b.
				return sb.insert(0, QueryKey.FIELDS.value + '=').toString();
			}
			return null;
		}

		private boolean isAllowedCountParameter() {
			final DmmGamesOpenSocialSelector selector = getSelector();
			// Only these selectors may page results; for any other selector count and startIndex
			// are left out even when set.
			return selector == DmmGamesOpenSocialSelector.FRIENDS || selector == DmmGamesOpenSocialSelector.ALL;
		}

		private String getCountQuery() {
			// The count > 0 test also filters out the -1 unset marker.
			return isAllowedCountParameter() && count > 0 ? QueryKey.COUNT.value + '=' + count : null;
		}

		private String getOffsetQuery() {
			return isAllowedCountParameter() && startIndex > 0 ? QueryKey.START_INDEX.value + '=' + startIndex : null;
		}

	}

	/**
	 * A filter is emitted only when field, op and value are all non-null; NO_FILTER and any partly
	 * filled filter add nothing to the query.
	 */
	public static class Filter {

		public static final Filter NO_FILTER = new Filter(null, null, null);

		private final String field;
		private final String op;
		private final String value;

		public Filter(final String field, final String op, final String value) {
			this.field = field;
			this.op = op;
			this.value = value;
		}

		private boolean validate() {
			return field != null && op != null && value != null;
		}

		private String getFilterString() {
			if (!validate()) {
				return null;
			}
			// Example: field hasApp, op equals and value true give
			// filterBy=hasApp&filterOp=equals&filterValue=true, with the values inserted exactly
			// as given.
			final StringBuilder sb = new StringBuilder();
			sb.append(QueryKey.FILTER_BY.value).append("=").append(field);
			sb.append("&");
			sb.append(QueryKey.FILTER_OP.value).append("=").append(op);
			sb.append("&");
			sb.append(QueryKey.FILTER_VALUE.value).append("=").append(value);
			return sb.toString();
		}
	}

	private enum QueryKey {

		FIELDS("fields"),
		COUNT("count"),
		START_INDEX("startIndex"),
		FILTER_BY("filterBy"),
		FILTER_OP("filterOp"),
		FILTER_VALUE("filterValue"),;

		private final String value;
		private QueryKey(final String value) {
			this.value = value;
		}
	}

}
