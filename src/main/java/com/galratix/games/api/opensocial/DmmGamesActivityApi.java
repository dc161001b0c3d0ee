/*
 * Posts one activity to an OpenSocial activity stream. The Builder collects the guid, selector,
 * app id and a Model holding a title and URLs, and buildInternal turns it into a Request. The
 * Request's validate rejects any missing input. The Model is then sent as the POST body to a path
 * built from guid, selector and app id. The response is not parsed; its body is kept as one raw
 * string.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalConsumerStateException;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import okhttp3.ResponseBody;

/**
 * ActivityStream にアクティビティを追加する用のAPIクライアント.
 */
public class DmmGamesActivityApi {

    /**
     * Private constructor: the class only groups the nested builder, request and response types.
     */
    private DmmGamesActivityApi() {
    }

    public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

        /**
         * Activity body to send; stays null until setModel is called, and validate rejects null.
         */
        private Request.Model model;

        public Request.Model getModel() {
            return model;
        }

        public Builder setModel(final Request.Model activity) {
            this.model = activity;
            return this;
        }

        @Override
        protected Request buildInternal() {
            return new Request(this);
        }

        /**
         * These overrides only delegate to the inherited methods; declaring Builder as the return
         * type keeps chained calls typed as this builder.
         */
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

        private final Model model;

        private Request(final Builder builder) {
            super(Response.class, builder);
            // Takes the builder's Model reference directly, so later changes made to that same
            // Model through its setters are seen by this request.
            model = builder.model;
        }

        @Override
        protected void validate() {
            // Parent checks run first. Guid, selector and app id follow in that order, so the
            // first missing one names the error. An OAuth token and secret are required next, and
            // the model is checked last.
            super.validate();
            if (getGuid() == null) {
                throw new OpenSocialApiIllegalParameterException("Guid must be set.");
            }
            if (getSelector() == null) {
                throw new OpenSocialApiIllegalParameterException("Selector must be set.");
            }
            if (getAppId() == null) {
                throw new OpenSocialApiIllegalParameterException("App ID must be set.");
            }
            if (!consumer.isTokenAndTokenSecretSet()) {
                throw new OpenSocialApiIllegalConsumerStateException(
                        "This API does not support execution without Token or Token Secret.");
            }
            if (model == null) {
                throw new OpenSocialApiIllegalParameterException("Activity data must be set.");
            }
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        @Override
        protected String getUrlPath() {
            // For guid "g", selector string "s" and app id "a" this gives "/activities/g/s/a".
            final String selector = getSelector().getStringValue();
            return "/activities/" + getGuid() + '/' + selector + '/' + getAppId();
        }

        @Override
        protected Object getBodyModel() {
            // The Model is handed over as is; its @SerializedName keys give the JSON field names
            // title, url, mobileUrl and touchUrl.
            return model;
        }

        public static class Model {

            @SerializedName("title")
            private String title;

            @SerializedName("url")
            private String url;

            @SerializedName("mobileUrl")
            private String mobileUrl;

            @SerializedName("touchUrl")
            private String touchUrl;

            public String getTitle() {
                return title;
            }

            public Model setTitle(final String title) {
                this.title = title;
                return this;
            }

            public String getUrl() {
                return url;
            }

            public Model setUrl(final String url) {
                this.url = url;
                return this;
            }

            public String getMobileUrl() {
                return mobileUrl;
            }

            public Model setMobileUrl(final String mobileUrl) {
                this.mobileUrl = mobileUrl;
                return this;
            }

            public String getTouchUrl() {
                return touchUrl;
            }

            public Model setTouchUrl(final String touchUrl) {
                this.touchUrl = touchUrl;
                return this;
            }
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        private String rawBody;

        @Override
        protected void parse(final ResponseBody body) throws Throwable {
            // ResponseBody.string reads the whole body once. Storing the result lets getRawBody be
            // called any number of times, since an OkHttp body cannot be read twice.
            rawBody = body.string();
        }

        public String getRawBody() {
            return rawBody;
        }

    }
}
