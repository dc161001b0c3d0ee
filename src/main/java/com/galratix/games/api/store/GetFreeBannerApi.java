/*
 * Fetches the free banner list with a GET to the store Web API and parses the JSON into
 * FreeBannerModel. Request builds the URL from the current StoreWebApiEndpoint base, the app ID
 * and an adult flag. It sends no body, so no auth hash headers are added. Response keeps both the
 * raw body string and the parsed model.
 */
package com.galratix.games.api.store;

import com.google.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 無料お釣りバナーの情報取得
 */
public class GetFreeBannerApi {

    private final static String API_ENDPOINT = "/banner/sdk/free";
    private final static Gson gson = new Gson();

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        private final String appId;

        private final boolean isAdult;

        public Request(final String appId, final boolean isAdult) {
            super(Response.class);
            this.appId = appId;
            this.isAdult = isAdult;
        }

        @Override
        protected String getUrl() {
            // The base URL is read each time the URL is built, so a later
            // StoreWebApiEndpoint.setEndpoint also affects requests created earlier.
            final String endPoint = StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT;
            final StringBuilder url = new StringBuilder();
            url.append(endPoint).append("?");

            // For example, app ID 123 with isAdult true gives base +
            // /banner/sdk/free?app_id=123&is_adult=1.
            url.append("app_id=" + appId);

            url.append("&is_adult=");
            url.append(isAdult ? "1" : "0");

            return url.toString();
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected Map<String, String> getHeaders() {
            // No extra headers are added, and AbstractStoreWebApi accepts null here.
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        private FreeBannerModel parsedBody;

        private String rawBody;

        @Override
        protected void parse(final ResponseBody body) throws Throwable {
            // body.string() reads the stream once; the text is kept for getRawBody and logged
            // before parsing.
            rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            parsedBody = gson.fromJson(rawBody, FreeBannerModel.class);
        }

        public FreeBannerModel get() {
            // Stays null until parse has run.
            return parsedBody;
        }

        /**
         * パース前のレスポンスボディを取得
         * @return レスポンスボディ文字列
         */
        public String getRawBody() {
            return rawBody;
        }
    }
}
