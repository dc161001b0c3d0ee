/*
 * Sends a page-view hit as a GET to a fixed URL carrying the user and app IDs. sendPv starts the
 * request on a fresh single-thread executor, then queues a second task on it that waits for the
 * response, logs its HTTP status to the debug stream and shuts the executor down. parse ignores
 * the body, so only the status is used.
 */
package com.galratix.games.report;

import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

public class DmmGamesPageView {

    private static final String PV_SEND_URL_FORMAT =
        "https://log-netgame.example/freegame_app_access.php?user_id=%s&app_id=%s&device=android_app";

    /**
     *
     * @param dmmGamesId ユーザID
     * @param appId SDKから取得したappID
     */
    public static void sendPv(String appId, String dmmGamesId) {
        // A new executor per call, shut down by the task below once the request has ended.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The Request constructor takes the user ID first, the reverse of sendPv's parameter
        // order.
        Request request = new Request(dmmGamesId, appId);
        final Future<Response> future = request.execute(executorService);
        //デバッグ表示
        Log.debug().println("Page View Sending : User ID : " + dmmGamesId + ", App ID : " + appId);
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    Response response = future.get();
                    Log.debug().println("Page View HttpStatus : " + response.getHttpStatus());
                } catch (Throwable t) {
                    // Any failure, including one rethrown by future.get, is only printed; sendPv
                    // has already returned by then.
                    t.printStackTrace();
                } finally {
                    // Shutting down in finally lets the executor's thread end whether the request
                    // succeeded or failed.
                    executorService.shutdown();
                }
            }
        });
    }

    public static class Request
        extends DmmGamesHttp.Request<DmmGamesPageView.Response> {

        private final String dmmGamesId;
        private final String appId;

        /**
         * アクセスカウントAPIのコンストラクタ
         *
         * @param dmmGamesId ユーザーID This param is essential.
         * @param appId アプリID This param is essential.
         */
        protected Request(String dmmGamesId, String appId) {
            super(DmmGamesPageView.Response.class);
            this.dmmGamesId = dmmGamesId;
            this.appId = appId;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected String getUrl() {
            // Fills user_id then app_id, e.g. IDs U9 and A1 give
            // ...?user_id=U9&app_id=A1&device=android_app.
            return String.format(
                DmmGamesPageView.PV_SEND_URL_FORMAT,
                dmmGamesId,
                appId);
        }

        @Override
        protected byte[] getBody() {
            return null;
        }

        @Override
        protected Map<String, String> getRequestHeaders() {
            return null;
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        @Override
        protected void parse(ResponseBody body)
            throws Throwable {
        }
    }
}
