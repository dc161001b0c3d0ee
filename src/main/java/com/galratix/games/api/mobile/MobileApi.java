/*
 * Shared base for mobile API calls. Each Request subclass names a command and optional string
 * parameters, which getBody packs into one JSON object. That object is POSTed, OAuth-signed with
 * the cloned consumer, to the base URL set by setEndpoint. Response subclasses fix a model class,
 * and parse keeps both the raw text and the Gson result.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.api.mobile.error.MobileApiIllegalParameterException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;
import com.galratix.games.oauth.signpost.okhttp.DmmGamesOAuthHttp;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class MobileApi {

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until setEndpoint runs. It is static and shared by every request, and getUrl
     * reads it at request time.
     */
    private static String baseUrl = null;

    public static void setEndpoint(MobileApiEndpoint endpoint) {
        baseUrl = endpoint.getMobileApiEndpoint();
    }

    private MobileApi() {
    }

    public static class Response<T> extends DmmGamesHttp.Response {
        private final Class<T> clazz;
        private T parsedBody;
        private String rawBody;

        public Response(Class<T> clazz) {
            this.clazz = clazz;
        }

        public T get() {
            return parsedBody;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody body) throws Throwable {
            rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            parsedBody = gson.fromJson(rawBody, clazz);
        }
    }

    public static abstract class Request<T extends Response> extends DmmGamesOAuthHttp.Request<T> {

        protected Request(Class<T> responseClass, OkHttpOAuthConsumer consumer) {
            // Each request gets its own copy of the consumer, so signing one request does not
            // change the caller's instance. A null consumer stays null and is rejected by
            // validate.
            super(responseClass, consumer != null ? consumer.clone() : null);
            // This runs while subclass constructors are still in their super call, before their
            // own fields are assigned, so an override cannot rely on those fields.
            validate();
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        @Override
        protected String getUrl() {
            return baseUrl;
        }

        @Override
        protected byte[] getBody() {
            // Example: command User.Check with exploit_id "42" gives
            // {"command":"User.Check","params":{"exploit_id":"42"}}, pretty-printed. With no
            // parameters, the params key is left out.
            Map<String, Object> params = new HashMap<>();
            params.put("command", getCommand());
            Map<String, String> commandParameter = getCommandParameter();
            if (commandParameter != null) {
                params.put("params", commandParameter);
            }
            String body = gson.toJson(params);
            Log.debug().println("body : " + body);
            return body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Map<String, String> getRequestHeaders() {
            return null;
        }

        protected void validate() {
            if (consumer == null) {
                throw new MobileApiIllegalParameterException("OAuth Consumer must be set.");
            }
        }

        abstract protected String getCommand();

        protected Map<String, String> getCommandParameter() {
            return null;
        }
    }
}
