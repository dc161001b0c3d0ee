/*
 * Sends HTTP requests through OkHttp on a caller-supplied ExecutorService and turns each reply
 * into a typed result object. A Request subclass supplies the URL, headers, method and body. Its
 * execute builds an OkHttpClient with the optional timeouts and submits a Callable. On the worker
 * thread, that Callable assembles the okhttp3.Request, runs it and hands the reply to a new
 * Response subclass instance for parsing. A shared User-Agent and an optional system property that
 * rewrites scheme, host and port apply to every request as it is built.
 */
package com.galratix.games.http;

import com.galratix.games.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * ネットワーク上にあるサーバーと通信を行うフレームワーククラスです。
 * このクラスではリクエストヘッダの作成及びレスポンスヘッダの解析、リクエストボディの作成及びレスポンスボディの解析など
 * サーバー通信に必要な処理をコールバック実装で実現することができます。
 */
public class DmmGamesHttp {

    /** サーバー設定: 設定されている場合、全リクエストをこの scheme://host:port へ送信する */
    private static final String SERVER_URL_PROPERTY = "games.server.url";

    /** ヘッダーに User-Agent をセットする場合に使用されるキー */
    private static final String HEADER_KEY_USER_AGENT = "User-Agent";

    /**
     * Shared by every request and guarded by the class lock through the two synchronized
     * accessors; null means no User-Agent header is added.
     */
    private static String userAgent;

    /**
     * Only static state and nested types live here, so the class is never instantiated.
     */
    private DmmGamesHttp() {
        super();
    }

    /**
     * ユーザーエージェントを設定します。
     * このメソッドを実行した場合、サーバへのリクエストでユーザーエージェント情報がヘッダーに設定されます。
     *
     * @param userAgent ユーザーエージェント
     */
    public static synchronized void setUserAgent(String userAgent) {
        DmmGamesHttp.userAgent = userAgent;
    }

    /**
     * ユーザーエージェントを取得します。
     * このメソッドは setUserAgent にてユーザーエージェントを設定していない場合、null を返却します。
     *
     * @return ユーザーエージェント
     */
    public synchronized static String getUserAgent() {
        return DmmGamesHttp.userAgent;
    }

    /**
     * リクエストを送信する処理を行う実行クラスです。
     * このクラスをラップして呼び出すことで処理をマルチスレッドで実行できます。
     * 通信処理で実行される為、UIスレッド上での呼び出しはネットワークセキュリティ上問題になるためお勧めしません。
     */
    public static class Callable<T extends Response> implements java.util.concurrent.Callable<T> {

        private final Request<T> request;

        public Callable(Request<T> request) {
            this.request = request;
        }

        @Override
        public T call() throws Exception {
            // httpClient is only non-null after Request.execute has built it.
            okhttp3.Request httpRequest = preProcess(this.request.createRequest());
            // The response class needs an accessible no-argument constructor. Failures here and in
            // preProcess or createRequest (such as a missing body or a bad URL) are outside the
            // try, so they surface from Future.get as an ExecutionException instead of being
            // stored in a Response.
            Response httpResponse = this.request.clazz.newInstance();
            try {
                // リクエストを実行しパースを行なう
                httpResponse.parseResponse(this.request.httpClient.newCall(httpRequest).execute());
            } catch (Throwable e) {
                // parseResponse catches its own errors, so this mainly records failures of the
                // call itself, such as a timeout or an IOException, as the network error; status
                // and headers then stay unset.
                httpResponse.setNetworkError(e);
            }
            return (T) httpResponse;
        }

        /**
         * okhttp3.Request クラスの実行前処理を定義します。
         * サブクラスで処理を拡張する場合にオーバーライドしてください。
         *
         * @param request リクエストクラス
         * @return 処理後のリクエスト
         */
        protected okhttp3.Request preProcess(okhttp3.Request request) {
            // Runs on the worker thread after headers and method are set, so an override sees the
            // fully built request.
            return request;
        }
    }

    /**
     * レスポンスを返却するクラスです。
     * サーバーから受け取ったデータをオブジェクトへ変換し返却します。
     */
    public static abstract class Response {

        /**
         * Stays 0 until a reply has been parsed, for example when only a network error occurred.
         */
        private int httpStatus;
        private Map<String, List<String>> responseHeaders;
        private Throwable error;
        private Throwable networkError;

        public Response setNetworkError(Throwable e) {
            this.networkError = e;
            return this;
        }

        protected void setThrowable(Throwable t) {
            this.error = t;
        }

        /**
         * サーバから受け取ったデータをオブジェクトへパースし返却します。
         * サブクラスはこのメソッドをオーバーライドしパースを実装してください。
         *
         * @param responseBody サーバーから受け取ったレスポンスボディ
         * @throws Throwable パース中に発生したエラー
         */
        protected abstract void parse(ResponseBody responseBody)
                throws Throwable;

        void parseResponse(okhttp3.Response response) {
            if (response == null) {
                // A null reply is recorded as a parse-side error, not a network error, and leaves
                // status and headers unset.
                setThrowable(new NullPointerException("Response object is null."));
                return;
            }

            ResponseBody responseBody = response.body();
            try {
                // Status and headers are stored before parse runs, so they remain available even
                // when parse throws.
                this.httpStatus = response.code();
                Log.debug().println("HTTP Status : " + this.httpStatus);

                this.responseHeaders = response.headers().toMultimap();

                parse(responseBody);
            } catch (Throwable e) {
                setThrowable(e);
            } finally {
                // Closing happens after parse returns, so parse must read everything it needs from
                // the body before returning; close failures are swallowed so they cannot replace
                // the recorded error.
                if (responseBody != null) {
                    try {
                        responseBody.close();
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    response.close();
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * HTTP ステータスを取得します。
         * @return HTTP ステータス
         */
        public int getHttpStatus() {
            return this.httpStatus;
        }

        /**
         * レスポンスヘッダーを取得します。
         * @return レスポンスヘッダー
         */
        public Map<String, List<String>> getResponseHeaders() {
            // Copies only the outer map; the header value lists are shared with this response.
            return new HashMap<>(responseHeaders);
        }

        /**
         * 発生したエラーを取得します。
         * このクラスは Throwable 全てをハンドルし Null でない場合はエラーが発生していることを意味します。
         * この場合、注意しないといけないのが例外がエラーの原因ではない可能性です。
         * サーバー側でエラーとして扱う場合があるためクライアントもエラーとしてとらえることは正しいのですが、
         * プログラムの不備によるエラーではない点には注意してください。
         *
         * @return 発生したエラー
         */
        public Throwable getError() {
            return this.error;
        }

        /**
         * ネットワークに関するエラーを取得します。
         * タイムアウト等、通信に関するエラーを保持します。
         *
         * @return ネットワークに関するエラー
         */
        public Throwable getNetworkError() {
            return this.networkError;
        }
    }

    /**
     * リクエストをオブジェクト化するクラスです。
     * リクエストに必要なリクエストヘッダーや、リクエストボディの取得、レスポンスを受け取る場合に
     * 必要なレスポンスクラスの生成などを役割としています。
     */
    public static abstract class Request<T extends Response> {

        /**
         * Instantiated once per call to create the result object.
         */
        private final Class<T> clazz;
        /**
         * Replaced on every execute; the submitted Callable reads it from this request when it
         * runs.
         */
        private OkHttpClient httpClient;
        /**
         * Null leaves the OkHttp default in place; setting it affects only later execute calls.
         */
        private Long connectionTimeoutMillis = null;
        private Long readTimeoutMillis = null;

        public Request(Class<T> clazz) {
            this.clazz = clazz;
        }

        /**
         * サーバー接続のタイムアウトをミリ秒で設定します。
         * 本メソッドを呼び出さない場合、 OkHttp3 の初期設定（10 sec.）が適用されます。
         *
         * @param millis タイムアウト（ミリ秒）
         */
        public void setConnectionTimeout(Long millis) {
            this.connectionTimeoutMillis = millis;
        }

        /**
         * レスポンスボディ受信時のタイムアウトをミリ秒で設定します。
         * 本メソッドを呼び出さない場合、 OkHttp3 の初期設定（10 sec.）が適用されます。
         *
         * @param millis タイムアウト（ミリ秒）
         */
        public void setReadTimeoutMillis(Long millis) {
            this.readTimeoutMillis = millis;
        }

        /**
         * The client must be assigned before submit so the worker thread sees it. Submitting
         * through the ExecutorService publishes the assignment to that thread. The request itself
         * is built later on the worker, so a setUserAgent call made after submit can still apply.
         */
        public final Future<T> execute(ExecutorService executorService) {
            // OkHttpClient インスタンスを生成
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            if(this.connectionTimeoutMillis != null) {
                httpClientBuilder.connectTimeout(this.connectionTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            if(this.readTimeoutMillis != null) {
                httpClientBuilder.readTimeout(this.readTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            this.httpClient = httpClientBuilder.build();

            // okhttp3.Request を生成し実行する
            return executorService.submit(createCallable());
        }

        /**
         * Overriding this lets a subclass supply a Callable that changes preProcess.
         */
        protected Callable<T> createCallable() {
            return new Callable<>(this);
        }

        private void addHeader(okhttp3.Request.Builder builder) {
            Map<String, String> header = getRequestHeaders();
            // A null header map is treated as no custom headers.
            if (header == null) {
                header = new HashMap<>();
            }
            // ユーザーエージェントが設定されている場合は追加する
            String userAgent = DmmGamesHttp.getUserAgent();
            // The check is case-sensitive, so a caller key such as "user-agent" does not suppress
            // the global value. When it is added, it goes into the map returned by
            // getRequestHeaders, which must therefore accept put.
            if (!header.containsKey(HEADER_KEY_USER_AGENT) && userAgent != null) {
                header.put(HEADER_KEY_USER_AGENT, userAgent);
            }

            Log.debug().println("##### REQUEST HEADERS #####");
            Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                Log.debug().println("KEY : " + entry.getKey() + ", VALUE : " + entry.getValue());
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            Log.debug().println("###########################");
        }

        private void setMethod(okhttp3.Request.Builder builder) {
            Method method = getHttpMethod();
            // getBody is consulted only for methods that can carry a body. For GET the body is
            // always null, and for DELETE a null body is allowed.
            RequestBody body = method.hasRequestBody() ? createRequestBody() : null;

            Log.debug().println("Method : " + method.name());

            // POST and PUT require a body, so a null from getBody stops here. Their null-body
            // branches below are therefore never reached.
            if (method.isRequestBodyRequired() && body == null) {
                throw new IllegalStateException(
                        "Method : [" + method.name() + "] requires a request body.");
            }

            switch (method) {
                case GET:
                    builder.get();
                    break;
                case POST:
                    if (body != null) {
                        builder.post(body);
                    }
                    break;
                case PUT:
                    if (body != null) {
                        builder.put(body);
                    }
                    break;
                case DELETE:
                    // For example, DELETE with getBody returning null sends a bodiless DELETE,
                    // while a non-null array is sent as its body.
                    if (body == null) {
                        builder.delete();
                    } else {
                        builder.delete(body);
                    }
                    break;
            }
        }

        okhttp3.Request createRequest() {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

            String url = getUrl();
            // The URL is logged before redirection, so the log shows the URL from getUrl rather
            // than the one actually sent.
            Log.debug().println("URL : " + url);
            builder.url(redirect(url));

            // リクエストヘッダーの作成
            addHeader(builder);

            // リクエストメソッドの取得と設定
            setMethod(builder);

            return builder.build();
        }

        /**
         * Points the URL at the server setting's scheme, host and port, keeping path and query;
         * unset, the URL is used as it is.
         */
        private static String redirect(String url) {
            // The setting is read on each request build, so changing the property affects requests
            // built afterwards.
            String server = System.getProperty(SERVER_URL_PROPERTY);
            if (server == null || url == null) {
                return url;
            }
            // HttpUrl.get throws IllegalArgumentException for a malformed setting or URL. If the
            // setting has no explicit port, port() yields the scheme default, 443 for https. For
            // example, a setting of https on host h rewrites a URL with path /a and query b=1 to
            // https, host h, port 443, keeping /a?b=1.
            HttpUrl target = HttpUrl.get(server);
            return HttpUrl.get(url).newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build()
                    .toString();
        }

        private RequestBody createRequestBody() {
            byte[] requestBody = getBody();
            if (requestBody == null) {
                return null;
            }

            // MediaType.parse returns null for an unparsable string, which sends the body without
            // a Content-Type.
            String contentType = getContentType();
            Log.debug().println("Content-Type : " + contentType);

            // Offset 0 and the full length send the entire array as given.
            return RequestBody.create(requestBody,
                    MediaType.parse(contentType),
                    0,
                    requestBody.length);
        }

        /**
         * リクエストボディを取得します。
         * 本メソッドは Method.hasRequestBody() が true の場合のみコールされます。
         * Method.hasRequestBody() が false の場合はコールされません。
         * また Method.isRequestBodyRequired() が true の場合は、
         * 本メソッドの実装を null 以外で行う必要があります。
         * 本メソッドの実装で null を返却する場合、 IllegalStateException が throw されます。
         *
         * @return リクエストボディ
         */
        protected abstract byte[] getBody();

        /**
         * リクエストメソッドの型を取得します。
         *
         * @return リクエストメソッド
         */
        protected abstract Method getHttpMethod();

        /**
         * URL を取得します。
         *
         * @return URL
         */
        protected abstract String getUrl();

        /**
         * リクエストヘッダーを取得します。
         *
         * @return リクエストヘッダー
         */
        protected abstract Map<String, String> getRequestHeaders();

        /**
         * コンテントタイプを返却します。
         * デフォルトの実装はapplication/json; charset=utf-8 を返却します。
         *
         * @return コンテントタイプ
         */
        protected String getContentType() {
            // Used for every body unless a subclass overrides it; it is not consulted when there
            // is no body.
            return "application/json; charset=utf-8";
        }
    }
}
