/*
 * Issues a client token. Request POSTs an empty body to the client_credentials path under the
 * current Mission API base URL. Response keeps both the raw JSON and its Gson parse as a
 * MissionIssueTokenModel.
 */
package com.galratix.games.api.mission;

import com.google.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * クライアントトークンを発行するAPI.
 */
public class MissionIssueTokenApi {
    private static final String API_ENDPOINT = "/client_credentials/v1/";

    private static final Gson gson = new Gson();

    public static class Request extends DmmGamesHttp.Request<Response> {

        public Request() {
            super(Response.class);
        }

        @Override
        protected String getUrl() {
            // The base URL is read on each call, so a later setEndpoint affects every request
            // built after it.
            return MissionApiEndpoint.getBaseUrl() + API_ENDPOINT;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        @Override
        protected byte[] getBody() {
            // Returns a zero-length array rather than null, giving a POST with no payload.
            return new byte[0];
        }

        @Override
        protected Map<String, String> getRequestHeaders() {
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {
        private MissionIssueTokenModel parsedBody;
        private String rawBody;

        public MissionIssueTokenModel get() {
            return parsedBody;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody body) throws Throwable {
            // OkHttp lets a response body be read only once, so the text is kept in rawBody and
            // both logging and parsing use that copy.
            rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            parsedBody = gson.fromJson(rawBody, MissionIssueTokenModel.class);
        }
    }
}
