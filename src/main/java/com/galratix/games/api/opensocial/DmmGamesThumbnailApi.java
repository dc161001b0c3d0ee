/*
 * Requests thumbnail URLs for a set of ids within one app. The Builder collects app id, ids, size
 * and adjust_vga. Its Request trims the ids, drops blank ones and joins the rest with commas into
 * /thumbnail/appId/ids. Size and adjust_vga are added as query parameters when set. The response
 * holds id and url pairs read from the "entry" array.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * openSocialThumbnail
 */
public class DmmGamesThumbnailApi {

	/**
	 * Private so the class only serves as a holder for its nested types.
	 */
	private DmmGamesThumbnailApi() {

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
			private List<Item> items;

			public List<Item> getItems() {
				return items;
			}

			public static class Item {
				@SerializedName("id")
				private String id;
				@SerializedName("url")
				private String url;

				public String getId() {
					return id;
				}

				public String getUrl() {
					return url;
				}
			}
		}
	}

	public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {
		/**
		 * addPid and the varargs overload skip nulls, but the collection overload appends as
		 * given; normalizePids later removes any null or blank id.
		 */
		private final List<String> pids = new ArrayList<String>();
		private String size;
		private String adjustVga;

		@Override
		protected Request buildInternal() {
			return new Request(this);
		}

		public String getSize() {
			return size;
		}

		public Builder setSize(final String size) {
			this.size = size;
			return this;
		}

		public String getAdjustVga() {
			return adjustVga;
		}

		public Builder setAdjustVga(final String adjustVga) {
			this.adjustVga = adjustVga;
			return this;
		}

		public List<String> getPids() {
			return new ArrayList<String>(this.pids);
		}

		public Builder addPid(final String pid) {
			if (pid != null) {
				this.pids.add(pid);
			}
			return this;
		}

		public Builder addPids(final String ... pids) {
			if (pids != null) {
				for (final String pid : pids) {
					addPid(pid);
				}
			}
			return this;
		}

		public Builder addPids(final Collection<String> pids) {
			if (pids != null) {
				this.pids.addAll(pids);
			}
			return this;
		}

		@Override
		public Builder setAppId(final String appId) {
			return super.setAppId(appId);
		}

		@Override
		public String getAppId() {
			return super.getAppId();
		}
	}

	public static class Request extends DmmGamesOpenSocialApi.Request<Response> {

		private final String adjustVga;
		private final String size;
		private final List<String> pids;

		private Request(final Builder builder) {
			super(Response.class, builder);
			// Normalized copy, so later builder changes do not affect this request.
			this.pids = normalizePids(builder.pids);
			this.size = builder.size;
			this.adjustVga = builder.adjustVga;
		}

		private List<String> normalizePids(final List<String> pids) {
			// Example: " 12 ", an empty string, null and "34" become ["12", "34"].
			final List<String> normalizedList = new ArrayList<String>();
			if (pids != null) {
				for (final String pid : pids) {
					if (pid != null && pid.trim().length() > 0) {
						normalizedList.add(pid.trim());
					}
				}
			}
			return normalizedList;
		}

		private String createPidPath() {
			final StringBuilder sb = new StringBuilder();
			for (final String pid : pids) {
				sb.append(pid).append(',');
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
			}
			return sb.toString();
		}

		@Override
		protected String getUrlPath() {
			// With ids 12 and 34 and app a the path is /thumbnail/a/12,34; if no ids remain it
			// ends with a bare '/'.
			return "/thumbnail/" + getAppId() + "/" + createPidPath();
		}

		@Override
		protected Method getHttpMethod() {
			return Method.GET;
		}

		@Override
		protected String getQuery() {
			// Unlike the people request, this returns an empty string rather than null when
			// neither value is set.
			final StringBuilder sb = new StringBuilder();
			if (size != null) {
				sb.append(QueryKey.SIZE.value).append('=').append(size).append('&');
			} if (adjustVga != null) {
				sb.append(QueryKey.ADJUST_VGA.value).append('=').append(adjustVga).append('&');
			}
			if (sb.length() > 0) {
				// Removes the trailing '&'; size s and adjust_vga v give size=s&adjust_vga=v.
				sb.setLength(sb.length() - 1);
			}
			return sb.toString();
		}

		@Override
		protected void validate() {
			super.validate();
			// Only the app id is required here; an empty id list still passes validation.
			if (getAppId() == null) {
				throw new OpenSocialApiIllegalParameterException("App ID must be set.");
			}
		}
	}

	private enum QueryKey {
		SIZE("size"),
		ADJUST_VGA("adjust_vga")
		;
		private final String value;
		QueryKey(final String value) {
			this.value = value;
		}
	}

}
