/*
 * Fetches the detail of one Android app by its id with a GET request that carries an access token
 * header, and turns the reply into an ApkDetailModel. Request supplies the method, headers, URL
 * and empty body to the DmmGamesHttp base class. Response keeps both the raw text and the parsed
 * model.
 */
package com.galratix.games.api.store.optional;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class GetApkDetailApi {
    private static final String HEADER_KEY_ACCESS_TOKEN = "x-access-token";
    private static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_VALUE_CONTENT_TYPE = "application/json";
    private static final String API_URL = "https://games.example/detail/api/v1/android-app/";

    /**
     * Shared by every response. Pretty printing affects only serialisation, not the fromJson
     * parsing done here.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static class Request extends DmmGamesHttp.Request<Response> {
        private final String accessToken;
        private final String appId;

        public Request(String appId, String accessToken) {
            super(Response.class);
            this.appId = appId;
            this.accessToken = accessToken;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected Map<String, String> getRequestHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put(HEADER_KEY_ACCESS_TOKEN, accessToken);
            headers.put(HEADER_KEY_CONTENT_TYPE, HEADER_VALUE_CONTENT_TYPE);
            return headers;
        }

        @Override
        protected String getUrl() {
            // appId is appended without URL encoding, so it must already be URL safe; for example,
            // "abc" gives ".../android-app/?app_id=abc".
            return API_URL + "?app_id=" + appId;
        }

        @Override
        protected byte[] getBody() {
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {
        private String rawBody;
        private ApkDetailModel parsedBody;

        public ApkDetailModel get() {
            return parsedBody;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody body) throws Throwable {
            // ResponseBody.string() consumes the stream, so the text is read once and kept for
            // both the log line and parsing.
            this.rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            this.parsedBody = gson.fromJson(rawBody, ApkDetailModel.class);
        }
    }
}
