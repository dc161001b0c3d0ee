/*
 * Calls the text inspection endpoint of the OpenSocial API, where the chosen HTTP method decides
 * the shape of the request. POST sends text data to "/inspection/{appId}" without a text id, while
 * other methods append the text id. POST and PUT carry the data in a body built from
 * Response.Model.Item. validate requires an app id, an OAuth token and secret for any method but
 * GET, and whatever text id or data the method needs. Responses keep the "entry" element, which is
 * converted lazily to Item objects.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalConsumerStateException;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;

import java.util.ArrayList;
import java.util.List;

public class DmmGamesInspectionApi {

    private DmmGamesInspectionApi() {
    }

    public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

        /**
         * Defaults to GET, and setMethod ignores null, so the request always has a method.
         */
        private Method method = Method.GET;

        private String data;

        private String textId;

        public Method getMethod() {
            return method;
        }

        public Builder setMethod(final Method method) {
            if (method != null) {
                this.method = method;
            }
            return this;
        }

        public String getData() {
            return data;
        }

        public Builder setData(final String data) {
            this.data = data;
            return this;
        }

        public String getTextId() {
            return textId;
        }

        public Builder setTextId(final String textId) {
            this.textId = textId;
            return this;
        }

        @Override
        protected Request buildInternal() {
            return new Request(this);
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

        private Method method;

        private String data;

        private String textId;

        private Request(final Builder builder) {
            super(Response.class, builder);
            // Values are copied once here, so the builder can be reused without altering this
            // request.
            method = builder.getMethod();
            data = builder.getData();
            textId = builder.getTextId();
        }

        @Override
        protected String getUrlPath() {
            final String textIdPath;
            // Every method except POST appends the text id. For app id "a" and text id "t", GET or
            // PUT give "/inspection/a/t" and POST gives "/inspection/a".
            if (textIdRequired()) {
                textIdPath = "/" + this.textId;
            } else {
                textIdPath = "";
            }
            return "/inspection/" + getAppId() + textIdPath;
        }

        @Override
        protected Method getHttpMethod() {
            return method;
        }

        @Override
        protected Object getBodyModel() {
            if (bodyRequired()) {
                // The body reuses the response Item type with only data set; the other Item fields
                // stay null.
                return new Response.Model.Item().setData(data);
            } else {
                return null;
            }
        }

        /**
         * POST and PUT carry text data in the body; other methods send none.
         */
        private boolean bodyRequired() {
            return method == Method.POST || method == Method.PUT;
        }

        /**
         * Only POST goes without a text id in the path, which is why validate skips the text id
         * check for it.
         */
        private boolean textIdRequired() {
            return method != Method.POST;
        }

        @Override
        protected void validate() {
            super.validate();
            if (getAppId() == null) {
                throw new OpenSocialApiIllegalParameterException("APP ID must be set.");
            }
            // Only GET may run without an OAuth token and secret; any other method fails here
            // before the text id and data checks.
            if (method != Method.GET && !consumer.isTokenAndTokenSecretSet()) {
                throw new OpenSocialApiIllegalConsumerStateException(
                        "This Method does not support execution without Token or Token Secret.");
            }
            // These two checks mirror getUrlPath and getBodyModel, so a request that passes never
            // builds a path with a null text id or a body with null data.
            if (textIdRequired() && textId == null) {
                throw new OpenSocialApiIllegalParameterException("Text ID must be set.");
            }
            if (bodyRequired() && data == null) {
                throw new OpenSocialApiIllegalParameterException("Text data must be set.");
            }
        }

    }

    public static class Response extends DmmGamesOpenSocialApi.Response<Response.Model> {

        public Response() {
            super(Model.class);
        }

        public static class Model {

            @Expose
            @SerializedName("entry")
            private JsonElement rawEntries;

            /**
             * Cache filled by getItems.
             */
            private List<Item> items;

            /**
             * One Gson instance per Model, used to convert each entry element into an Item.
             */
            private final Gson gson = new Gson();

            public List<Item> getItems() {
                // A cached list is returned first; with no cache and no entry this returns null.
                if (items != null) {
                    return items;
                } else if (rawEntries == null) {
                    return items;
                }

                final JsonArray array;
                // A single object is wrapped into a one-element array; a primitive or other
                // non-container element gives an empty list.
                if (rawEntries.isJsonObject()) {
                    array = new JsonArray();
                    array.add(rawEntries);
                } else if (rawEntries.isJsonArray()) {
                    array = rawEntries.getAsJsonArray();
                } else {
                    items = new ArrayList<Item>();
                    return items;
                }

                // The raw entry is left in place, but the cached list is returned on later calls,
                // so conversion happens only once.
                items = new ArrayList<Item>();
                for (final JsonElement je : array) {
                    items.add(gson.fromJson(je, Item.class));
                }
                return items;
            }

            public static class Item {

                @SerializedName("textId")
                private String textId;

                @SerializedName("appId")
                private String appId;

                @SerializedName("authorId")
                private String authorId;

                @SerializedName("ownerId")
                private String ownerId;

                @SerializedName("data")
                private String data;

                @SerializedName("status")
                private String status;

                @SerializedName("ctime")
                private String ctime;

                @SerializedName("mtime")
                private String mtime;

                public Item setData(final String data) {
                    this.data = data;
                    return this;
                }

                public String getTextId() {
                    return textId;
                }

                public String getAppId() {
                    return appId;
                }

                public String getAuthorId() {
                    return authorId;
                }

                public String getOwnerId() {
                    return ownerId;
                }

                public String getData() {
                    return data;
                }

                public String getStatus() {
                    return status;
                }

                public String getCtime() {
                    return ctime;
                }

                public String getMtime() {
                    return mtime;
                }

            }

        }

    }

}
