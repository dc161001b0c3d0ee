/*
 * Fetches maintenance information with a GET to the store Web API maintenance path for the sdk
 * group and parses the JSON into MaintenanceInfoModel. It sends no body and no extra headers, so
 * the request carries no auth hash. Response keeps the raw body next to the parsed model.
 */
package com.galratix.games.api.store;

import com.google.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;

import okhttp3.ResponseBody;

public class GetMaintenanceInfoApi {
    /**
     * The query string is part of the constant, so the full URL is simply the base plus this path.
     */
    private final static String API_ENDPOINT = "/maintenance?group=sdk";
    private final static Gson GSON = new Gson();

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        public Request() {
            super(Response.class);
        }

        @Override
        protected String getUrl() {
            // The base URL is read from StoreWebApiEndpoint each time this is called.
            final String endPoint = StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT;
            final StringBuilder url = new StringBuilder();
            url.append(endPoint);

            return url.toString();
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected Map<String, String> getHeaders() {
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        private MaintenanceInfoModel parsedBody;

        private String rawBody;

        @Override
        protected void parse(final ResponseBody body) throws Throwable {
            rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            // Gson returns null for an empty body, so get() can return null. A missing maintenance
            // key makes getMaintenance() return null.
            parsedBody = GSON.fromJson(rawBody, MaintenanceInfoModel.class);
        }

        public MaintenanceInfoModel get() {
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
