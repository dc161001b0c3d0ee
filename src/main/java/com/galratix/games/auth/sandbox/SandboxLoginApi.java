/*
 * Logs a user in through a sandbox endpoint by posting a form. Its fixed fields name the login
 * action, and its "params" field holds the user's credentials as URL-encoded JSON. Request builds
 * that body from the static base map and a RequestParam. Response stores the raw reply and maps it
 * to Model, whose Entity carries member ids and tokens.
 */
package com.galratix.games.auth.sandbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class SandboxLoginApi {
    private static final String url = "https://sandbox.example/sp/api/android";
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Static and shared by all requests. It is filled once in the static block and only read
     * afterwards, so every request sends the same fixed pairs.
     */
    private static final Map<String, String> requestBaseBody = new HashMap<>();
    static {
        requestBaseBody.put("message", "Auth.LoginSmartPhone");
        requestBaseBody.put("appid", "");
    }

    /**
     * Gson serialises this into the "params" JSON. Only loginId and password vary per request; the
     * other fields are fixed constants. A null userId or password is left out of the JSON, because
     * this Gson instance does not serialise nulls.
     */
    private static class RequestParam {
        @SerializedName("jpStatus")
        private final String status = "1";
        @SerializedName("loginKind")
        private final String loginKind = "dmmportal";
        @SerializedName("loginId")
        private String userId;
        @SerializedName("password")
        private String password;
        @SerializedName("isAdult")
        private final String isAdult = "1";
        @SerializedName("remoteAddress")
        private final String remoteAddress = "";
        @SerializedName("httpAcceptLanguage")
        private final String acceptLanguage = "ja";

        public RequestParam(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    public static class Request extends DmmGamesHttp.Request<Response> {
        private String userId;
        private String password;

        public Request(String userId, String password) {
            super(Response.class);
            this.userId = userId;
            this.password = password;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        @Override
        protected Map<String, String> getRequestHeaders() {
            // No extra headers are set here; the form content type is given separately by
            // getContentType.
            return null;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected byte[] getBody() {
            // Form body: base parameters followed by the login parameters as JSON
            StringBuilder builder = new StringBuilder();
            Map<String, String> body = new HashMap<>(requestBaseBody);
            // HashMap iteration order is unspecified, so the order of the base fields can vary.
            // Every base pair ends with '&', so "params" always comes last. Example:
            // "message=Auth.LoginSmartPhone&appid=&params=%7B...%7D".
            for (String key : requestBaseBody.keySet()) {
                // The fixed values need no URL encoding. The empty appid value becomes "appid=".
                builder.append(String.format("%s=%s&", key, requestBaseBody.get(key)));
            }
            RequestParam param = new RequestParam(userId, password);
            // The JSON, including the password, is form encoded, so characters such as '&', '+'
            // or '%' in the credentials reach the server as typed.
            try {
                // The JVM always supports UTF-8, so the checked exception cannot occur in practice
                // and is rethrown unchecked.
                builder.append("params=").append(URLEncoder.encode(gson.toJson(param), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            body.put("params", gson.toJson(param));
            // After encoding, the form string is plain ASCII, so the UTF-8 conversion just yields
            // its bytes.
            return builder.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected String getContentType() {
            // Matches the key=value&... format that getBody builds.
            return "application/x-www-form-urlencoded";
        }
    }

    public static class Response extends DmmGamesHttp.Response {
        private String rawBody;
        private Model body;

        public Model get() {
            return body;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // Read once because the stream is consumed. Only a fixed message is logged, not the
            // reply, which holds tokens.
            this.rawBody = responseBody.string();
            Log.debug().println("Response Body received");
            this.body = gson.fromJson(rawBody, Model.class);
        }

        public static class Model {
            @SerializedName("error")
            private String errorCode;
            @SerializedName("data")
            private Entity entity;
            /**
             * A JSON boolean; if the key is absent it keeps Java's default of false.
             */
            @SerializedName("event")
            private boolean eventResult;
            @SerializedName("memory")
            private String memoryUsage;
            @SerializedName("exectime")
            private String executeTime;

            public boolean isEventResult() {
                return eventResult;
            }

            public String getExecuteTime() {
                return executeTime;
            }

            public String getMemoryUsage() {
                return memoryUsage;
            }

            public String getErrorCode() {
                return errorCode;
            }

            public Entity getEntity() {
                return entity;
            }

            /**
             * Mirrors the "data" object of a login reply. Each field stays null when the reply
             * lacks it, and getEntity returns null when "data" itself is missing.
             */
            public static class Entity {
                @SerializedName("memberId")
                private String memberId;
                @SerializedName("uniqueId")
                private String uniqueId;
                @SerializedName("secureId")
                private String secureId;
                @SerializedName("autoLoginToken")
                private String autoLoginToken;
                @SerializedName("sendMailFlg")
                private String sendMailFlg;
                @SerializedName("loginDevice")
                private String loginDevice;
                @SerializedName("appToken")
                private String appToken;
                @SerializedName("url")
                private String url;
                @SerializedName("grade")
                private String grade;

                public String getMemberId() {
                    return memberId;
                }

                public String getUniqueId() {
                    return uniqueId;
                }

                public String getSecureId() {
                    return secureId;
                }

                public String getAutoLoginToken() {
                    return autoLoginToken;
                }

                public String getSendMailFlg() {
                    return sendMailFlg;
                }

                public String getLoginDevice() {
                    return loginDevice;
                }

                public String getAppToken() {
                    return appToken;
                }

                public String getUrl() {
                    return url;
                }

                public String getGrade() {
                    return grade;
                }
            }
        }
    }
}
