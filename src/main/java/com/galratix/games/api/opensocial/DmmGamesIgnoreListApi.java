/*
 * Fetches an ignore list over the OpenSocial API with a GET request. The Builder carries guid,
 * selector, an optional pid and optional paging values. The Request copies them, checks guid and
 * selector in validate, puts pid on the path, and puts count and startIndex in the query. The
 * response Model keeps the JSON "entry" value as an untyped element and turns it into Item objects
 * lazily on the first getItems call, caching the list.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * 無視リスト取得用のAPIクライアント.
 *
 */
public class DmmGamesIgnoreListApi {

    private DmmGamesIgnoreListApi() {
    }

    /**
     * クエリキー定義.
     *
     */
    private enum QueryKey {

        /** 取得人数. */
        COUNT("count"),

        /** 取得開始インデックス. */
        START_INDEX("startIndex"),
        ;

        /**
         * Query parameter name sent to the server for this key.
         */
        private final String value;

        QueryKey(final String value) {
            this.value = value;
        }
    }

    public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

        private String pid;

        /**
         * -1 means unset. setCount only stores positive values, so passing 0 or a negative number
         * leaves the earlier value in place.
         */
        private int count = -1;

        /**
         * Same rule as count: only positive values are stored, so a start index of 0 is never sent
         * and the query simply omits it.
         */
        private int startIndex = -1;

        public String getPid() {
            return pid;
        }

        public Builder setPid(final String pid) {
            this.pid = pid;
            return this;
        }

        public int getCount() {
            return count;
        }

        public Builder setCount(final int count) {
            if (count > 0) {
                this.count = count;
            }
            return this;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public Builder setStartIndex(final int startIndex) {
            if (startIndex > 0) {
                this.startIndex = startIndex;
            }
            return this;
        }

        @Override
        protected Request buildInternal() {
            return new Request(this);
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

        private int count;

        private int startIndex;

        private String pid;

        private Request(final Builder builder) {
            super(Response.class, builder);
            // Values are read once through the builder getters, so later builder changes do not
            // reach this request.
            this.count = builder.getCount();
            this.startIndex = builder.getStartIndex();
            this.pid = builder.getPid();
        }

        @Override
        protected void validate() {
            // Only guid and selector are required; pid, count and start index may all be absent.
            super.validate();
            if (getGuid() == null) {
                throw new OpenSocialApiIllegalParameterException("Guid must be set.");
            }
            if (getSelector() == null) {
                throw new OpenSocialApiIllegalParameterException("Selector must be set.");
            }
        }

        @Override
        protected String getUrlPath() {
            // With guid "g", selector string "s" and pid "p" the path is "/ignorelist/g/s/p"; a
            // null pid drops the last segment, giving "/ignorelist/g/s".
            final String suffix = pid == null ? "" : ("/" + pid);
            return "/ignorelist/" + getGuid() + '/' + getSelector().getStringValue() + suffix;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        /**
         * Returns null when count is not positive, which tells getQuery to leave the parameter
         * out.
         */
        private String getCountQuery() {
            String query = null;
            if (count > 0) {
                query = QueryKey.COUNT.value + '=' + count;
            }
            return query;
        }

        private String getOffsetQuery() {
            String query = null;
            if (startIndex > 0) {
                query = QueryKey.START_INDEX.value + '=' + startIndex;
            }
            return query;
        }

        @Override
        protected String getQuery() {
            final String countQuery = getCountQuery();
            final String startIndexQuery = getOffsetQuery();
            // Each present part is followed by '&' and the final '&' is cut off. Count 10 and
            // start index 20 give "count=10&startIndex=20", count 10 alone gives "count=10", and
            // neither gives null instead of an empty string.
            final StringBuilder sb = new StringBuilder();
            if (countQuery != null) {
                sb.append(countQuery).append('&');
            }
            if (startIndexQuery != null) {
                sb.append(startIndexQuery).append('&');
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                return sb.toString();
            } else {
                return null;
            }
        }

    }

    public static class Response extends DmmGamesOpenSocialApi.Response<Response.Model> {

        public Response() {
            super(Model.class);
        }

        public static class Model {

            private static final Gson gson = new Gson();

            /**
             * Kept as a raw JsonElement because "entry" is handled either as a single object or as
             * an array; getItems normalizes both shapes.
             */
            @SerializedName("entry")
            private JsonElement rawEntries;

            /**
             * Filled directly when the JSON carries an "items" key, and also used as the cache for
             * the list built from entry.
             */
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

            public List<Item> getItems() {
                // An existing list wins, whether it was parsed from "items" or built on an earlier
                // call; with neither list nor entry it returns null.
                if (items != null) {
                    return items;
                } else if (rawEntries == null) {
                    return null;
                }

                final JsonArray array;
                // A lone object is wrapped in a one-element array so both shapes share the loop
                // below; any other element kind yields an empty list.
                if (rawEntries.isJsonObject()) {
                    array = new JsonArray();
                    array.add(rawEntries);
                } else if (rawEntries.isJsonArray()) {
                    array = rawEntries.getAsJsonArray();
                } else {
                    items = new ArrayList<Item>();
                    return items;
                }

                final Gson gson = new Gson();
                items = new ArrayList<Item>();
                for (final JsonElement je : array) {
                    items.add(gson.fromJson(je, Item.class));
                }
                // Clearing the raw entry after conversion leaves items as the only source, so
                // later calls return the same list without parsing again.
                rawEntries = null;
                return items;
            }

            public static class Item {

                @SerializedName("id")
                private String id;

                @SerializedName("ignorelistId")
                private String ignorelistId;

                public String getId() {
                    return id;
                }

                public String getIgnorelistId() {
                    return ignorelistId;
                }
            }
        }
    }
}
