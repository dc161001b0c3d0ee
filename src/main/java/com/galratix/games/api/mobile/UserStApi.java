/*
 * Builds the User.St mobile API call with exploit_id as its one command parameter; the reply is
 * parsed into UserSt.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.api.mobile.model.UserSt;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

import java.util.HashMap;
import java.util.Map;

public class UserStApi {

    private UserStApi() {
    }

    public static class Response extends MobileApi.Response<UserSt> {
        public Response() {
            super(UserSt.class);
        }
    }

    public static class Request extends MobileApi.Request<Response> {
        private final String exploitId;

        public Request(OkHttpOAuthConsumer consumer, String exploitId) {
            // The super constructor clones the consumer and throws if it is null, before exploitId
            // is stored.
            super(Response.class, consumer);
            this.exploitId = exploitId;
        }

        @Override
        protected Map<String, String> getCommandParameter() {
            Map<String, String> param = new HashMap<>();
            param.put("exploit_id", exploitId);
            return param;
        }

        @Override
        protected String getCommand() {
            return "User.St";
        }
    }
}
