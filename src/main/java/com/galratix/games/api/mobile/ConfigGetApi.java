/*
 * Binds the mobile API command "Config.Get" to its reply type: Request names the command and signs
 * with the consumer, and Response parses the result as ConfigGet.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

public class ConfigGetApi {

    /**
     * Not instantiated; only the nested types are used.
     */
    private ConfigGetApi() {
    }

    public static class Response extends MobileApi.Response<ConfigGet> {
        public Response() {
            super(ConfigGet.class);
        }
    }

    public static class Request extends MobileApi.Request<Response> {

        public Request(OkHttpOAuthConsumer consumer) {
            super(Response.class, consumer);
        }

        @Override
        protected String getCommand() {
            return "Config.Get";
        }
    }
}
