/*
 * Sends an SDK usage log as a POST whose body is a UsageLogRequestModel serialized to JSON. The
 * body goes to AbstractStoreWebApi, which hashes it into auth headers when the method allows a
 * body. The response body is not read.
 */
package com.galratix.games.api.store;

import com.google.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * SDK 利用ログ送信
 */
public class UsageLogApi {

    private final static String API_ENDPOINT = "/log/sdk/usage";
    private final static Gson GSON = new Gson();

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        public Request(final UsageLogRequestModel model) {
            // The model is serialized once, in the constructor, so changes made to it afterwards
            // are not sent.
            super(Response.class, getBodyInternal(model));
        }

        @Override
        protected String getUrl() {
            return StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        private static byte[] getBodyInternal(final UsageLogRequestModel model) {
            // With Gson's default settings, null fields are left out of the JSON.
            final String json = GSON.toJson(model);
            Log.debug().println(json);
            return json.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Map<String, String> getHeaders() {
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        @Override
        protected void parse(final ResponseBody body) throws Throwable {

        }
    }
}
