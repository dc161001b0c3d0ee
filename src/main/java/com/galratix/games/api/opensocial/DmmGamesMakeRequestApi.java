package com.galratix.games.api.opensocial;

import com.galratix.games.api.mobile.UserStApi;
import com.galratix.games.api.mobile.model.UserSt;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * DMM GAMES MAKE REQUST API
 */
public class DmmGamesMakeRequestApi {

    /**
     * Serializes every MAKE REQUEST call across all instances, so the 500 retry and the shared
     * security token refresh never interleave between threads.
     */
    private static final Object LOCK_OBJECT = new Object();

    /** ベースURL */
    private static String url = null;

    /** セキュリティトークン */
    private static String securityToken = null;

    /** 端末固有ID */
    private static String uniqueId = null;

    /**
     * MAKE REQUST APIのエンドポイントを設定します。
     * <pre>
     *     設定方法は{@link DmmGamesOpenSocialApi#setEndpoint(DmmGamesOpenSocialApiEndpoint)} に準ずる
     * </pre>
     * <p/>
     * @param endpoint {@link MakeRequestEndpoint} MAKE REQUST APIのエンドポイント
     */
    public static void setEndpoint(MakeRequestEndpoint endpoint) {
        DmmGamesMakeRequestApi.url = endpoint.getMakeRequestEndpoint();
    }

    /**
     * セキュリティトークンを設定します。<br>
     * <p/>
     * @param st {@link String} セキュリティトークン
     */
    public static void setSecurityToken(String st) {
        securityToken = st;
    }

    /**
     * UniqueIdを設定します。
     * <pre>
     *     セキュリティトークンの取得時に使用した端末固有IDと同じIDを設定する必要があります。
     * </pre>
     * <p/>
     * @param uniqueId {@link String} 端末固有ID
     */
    public static void setUniqueId(String uniqueId) {
        DmmGamesMakeRequestApi.uniqueId = uniqueId;
    }

    /**
     * Callableクラス
     */
    protected static class Callable extends DmmGamesOpenSocialApi.Callable<Response> {

        /**
         * Constructor
         * <p/>
         * @param request  Request
         * @param consumer OkHttpOAuthConsumer
         */
        public Callable(Request request, OkHttpOAuthConsumer consumer) {
            super(request, consumer);
        }

        /**
         * {@inheritDoc}
         * <p/>
         * @return Response
         * <p/>
         * @throws Exception 例外
         */
        @Override
        public Response call() throws Exception {
            // The whole call, retries included, runs under the class-wide lock, so a slow request
            // blocks every other MAKE REQUEST call until it returns.
            synchronized (DmmGamesMakeRequestApi.LOCK_OBJECT) {
                ExecutorService executorService = null;
                try {
                    // 1. 一回目のリクエスト
                    Response response = super.call();
                    // 2. ステータスコードが500以外のレスポンスなら処理終了
                    if (response.getHttpStatus() != 500) {
                        return response;
                    }
                    // 3. APIアクセストークン（セキュリティトークン）の取得のリクエスト
                    OkHttpOAuthConsumer stConsumer = this.getConsumer().clone();
                    // The security token request is signed with the consumer key only, with no
                    // access token or secret.
                    stConsumer.setTokenWithSecret(null, null);

                    UserStApi.Request request
                        = new UserStApi.Request(stConsumer, DmmGamesMakeRequestApi.uniqueId);
                    // A single-thread executor is made for this one token fetch; the finally block
                    // shuts it down on every path.
                    executorService = Executors.newSingleThreadExecutor();
                    try {
                        UserStApi.Response stResponse =
                            request.execute(executorService).get();

                        // 4. セキュリティートークンの保持
                        UserSt st = stResponse.get();
                        // A missing result leaves the old security token in place, so the second
                        // attempt below may fail the same way.
                        if (st != null && st.getResult() != null) {
                            setSecurityToken(st.getResult().getSecurityToken());
                        }
                    } catch (Throwable th) {
                        response.setThrowable(th);
                        return response;
                    }

                    // 5. 二回目のリクエスト
                    response = super.call();
                    return response;
                } finally {
                    // Null when the first response was not 500 and no executor was created.
                    if (executorService != null) {
                        executorService.shutdown();
                    }
                }
            }
        }
    }

    /**
     * MAKE REQUST API Jsonレスポンスクラス
     */
    public static class Response extends DmmGamesOpenSocialApi.Response<Response.Model> {

        private static final Gson gson = new Gson();

        private String rawBody;

        private Model model;

        public Response() {
            super(Model.class);
        }

        /**
         * {@inheritDoc}
         *
         * @param body ResponseBody
         *
         * @throws Throwable {@link Throwable}
         */
        @Override
        protected void parse(ResponseBody body) throws Throwable {
            // The body can be read only once, so it is kept as text for both parsing and
            // getRawBody().
            this.rawBody = body.string();

            Log.debug().println("RAW BODY : " + rawBody);

            int start;
            // Only a 200 body is parsed, and only when it has at least two '{'. Otherwise model
            // stays null.
            if (this.getHttpStatus() == 200 &&
                0 <= (start = rawBody.indexOf('{')) &&
                0 <= (start = rawBody.indexOf('{', start + 1))) {
                // 2つ目の{ から末尾の1文字を除いた文字列を取得
                String modelJson = rawBody.substring(start);
                // Drops the last character, the closing brace of the outer object. Example:
                // "{\"u\":{\"rc\":200}}" gives "{\"rc\":200}".
                modelJson = modelJson.substring(0, modelJson.length() - 1);

                Log.debug().println("PARSE : " + modelJson);

                this.model = gson.fromJson(modelJson, Model.class);
            }
        }

        /**
         * {@inheritDoc}
         *
         * @return Model
         */
        @Override
        public Model get() {
            return this.model;
        }

        /**
         * {@inheritDoc}
         *
         * @return String
         */
        @Override
        public String getRawBody() {
            return this.rawBody;
        }

        /**
         * {@inheritDoc}
         *
         * @param throwable Throwable
         */
        @Override
        protected void setThrowable(Throwable throwable) {
            super.setThrowable(throwable);
        }

        /**
         * MAKE REQUST API Response JSON Model
         */
        public static class Model {
            /**
             * Status code the target server returned, which is separate from the HTTP status of
             * this call.
             */
            @SerializedName("rc")
            private int statusCode;

            @SerializedName("headers")
            private Map<String, String> headers;

            @SerializedName("body")
            private String body;

            public int getStatusCode() {
                return statusCode;
            }

            public Map<String, String> getHeaders() {
                return headers;
            }

            public String getBody() {
                return body;
            }
        }
    }

    /**
     * Request Builderクラス
     */
    public static class Builder extends DmmGamesOpenSocialApi.Builder<Request, Builder> {

        /** リクエストURI */
        private String url;

        /** リクエスト時のPOSTデータ */
        private Map<String, String> postData = new HashMap<>();

        /** 署名する公開鍵 */
        private String signaturePublicKey;

        /**
         * {@inheritDoc}
         *
         * @return Request
         */
        @Override
        protected Request buildInternal() {
            return new Request(this);
        }

        /**
         * リクエストURIを設定します。
         * <p/>
         * @param url {@link String} リクエストURI
         * <p/>
         * @return {@link Builder} 自身のインスタンス
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Post時にパラメータを追加します。
         * <p/>
         * @param name  {@link String} パラメータ名
         * @param value {@link String} パラメータ値（null OK）
         * <p/>
         * @return {@link Builder} 自身のインスタンス
         */
        public Builder addPostData(String name, String value) {
            if (name == null) {
                return this;
            }

            this.postData.put(name, value);
            return this;
        }

        /**
         * Post時のパラメータを設定します。
         * <p/>
         * @param postData {@link Map} Post時のパラメータ
         * <p/>
         * @return {@link Builder} 自身のインスタンス
         */
        public Builder addPostData(Map<String, String> postData) {
            // Adds to the existing entries and overwrites duplicate keys. A null map throws
            // NullPointerException, unlike the single-pair overload, which ignores a null name.
            this.postData.putAll(postData);
            return this;
        }

        /**
         * OAuth署名用の公開鍵をセットします
         * <pre>
         *     相手側でこの署名用公開鍵に対応する秘密鍵を持っている必要があります。
         * </pre>
         * <p/>
         * @param publicKey {@link String} 公開鍵
         * <p/>
         * @return {@link Builder} 自身のインスタンス
         */
        public Builder setOAuthSignaturePublicKey(String publicKey) {
            this.signaturePublicKey = publicKey;
            return this;
        }

        /**
         * リクエストURIを取得します。
         * <p/>
         * @return {@link String} リクエストURI
         */
        public String getUrl() {
            return this.url;
        }

        /**
         * OAuth署名用の公開鍵を取得します。
         * <p/>
         * @return {@link String} 公開鍵
         */
        public String getSignaturePublicKey() {
            return this.signaturePublicKey;
        }

        /**
         * Post時のパラメータを取得します。
         * <p/>
         * @return {@link Map} Post時のパラメータ
         */
        public Map<String, String> getPostData() {
            // Returns a copy, so edits by the caller do not reach the builder.
            return new HashMap<>(this.postData);
        }
    }

    /**
     * MAKE REQUST APIリクエストクラス
     */
    public static class Request extends DmmGamesOpenSocialApi.Request<Response> {

        /** リクエストURI */
        private final String targetUrl;

        /** リクエスト時のPOSTデータ */
        private final Map<String, String> postData;

        /** 署名する公開鍵 */
        private final String signaturePublicKey;

        /**
         * Constructor.
         * <p/>
         * @param builder Builder
         */
        public Request(Builder builder) {
            super(Response.class, builder);

            this.signaturePublicKey = builder.signaturePublicKey;
            this.targetUrl = builder.url;
            // Copied here, so later changes to the builder do not affect a request that is already
            // built.
            this.postData = new HashMap<>(builder.postData);
        }

        /**
         * {@inheritDoc}
         *
         * @return {@link String} 接続URL
         */
        @Override
        protected String getUrl() {
            // Uses the static MAKE REQUEST endpoint, not the per-builder OpenSocial base URL, and
            // appends the query by hand instead of using getQuery().
            StringBuilder builder = new StringBuilder(DmmGamesMakeRequestApi.url);
            builder.append('?');
            // リクエストURI
            builder.append("url=").append(encodeParamValue(this.targetUrl));
            // HTTPメソッドの設定
            String httpMethod = (this.postData.size() == 0) ? "GET" : "POST";
            builder.append("&httpMethod=").append(httpMethod);
            // ヘッダの設定
            builder.append("&headers=").append(encodeParamValue("application/x-www-form-urlencoded"));
            // POSTパラメータ
            builder.append("&postData=").append(encodePostParam(this.postData));
            // 認証方式を設定
            builder.append("&authz=signed");
            // contentTypeの設定
            builder.append("&contentType=JSON");
            // エントリ数を設定
            builder.append("&numEntries=3");
            // サマリー情報の取得
            builder.append("&getSummaries=false");
            // オーナーのIDを署名に含める設定
            builder.append("&signOwner=true");
            // 閲覧者のIDを署名に含める設定
            builder.append("&signViewer=true");
            // リクエストを判断するコンテナを設定
            builder.append("&container=").append("dmm");
            // キャッシュのバイパス
            builder.append("&bypassSpecCache=");
            // フルヘッダの指定
            builder.append("&getFullHeaders=false");
            // リクエストトークンの設定
            builder.append("&OAUTH_REQUEST_TOKEN=")
                .append(encodeParamValue(consumer.getToken()));
            // リクエストトークンのシークレットを設定
            builder.append("&OAUTH_REQUEST_TOKEN_SECRET=")
                .append(encodeParamValue(consumer.getTokenSecret()));

            // 使う場合のみ
            if (this.signaturePublicKey != null) {
                // 署名する公開鍵を設定
                builder.append("&OAUTH_SIGNATURE_PUBLICKEY=")
                    .append(encodeParamValue(this.signaturePublicKey));
            }
            // セキュリティトークン
            builder.append("&st=").append(DmmGamesMakeRequestApi.securityToken);

            return builder.toString();
        }

        /**
         * {@link DmmGamesOAuthHttp.Request#getHttpMethod()} of GET
         *
         * @return Method
         */
        @Override
        protected Method getHttpMethod() {
            // Every parameter travels in the query string, so the call to the proxy itself is
            // always GET.
            return Method.GET;
        }

        /**
         * {@link DmmGamesHttp.Request#createCallable()} of Callable
         *
         * @return Callable
         */
        @Override
        protected DmmGamesOpenSocialApi.Callable<Response> createCallable() {
            // Returns the retrying Callable, so the retry on 500 applies to every MAKE REQUEST
            // call.
            return new Callable(this, consumer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void validate() {
            super.validate();
        }

        /**
         * Post用パラメータのリスト
         * <p/>
         * @param map Post用パラメータ
         * <p/>
         * @return {@link String} Post用パラメータのリスト
         */
        private static String encodePostParam(Map<String, String> map) {
            if (map == null) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            // Each name and value is encoded on its own, so '&' or '=' in a value stays in it and
            // a null value is sent empty.
            for (String key : map.keySet()) {
                builder.append(encodeParamValue(key))
                    .append('=')
                    .append(encodeParamValue(map.get(key)))
                    .append('&');
            }

            if (builder.length() > 0) {
                // Removes the trailing '&'. Example: {a=1,b=2} becomes "a=1&b=2". The order
                // follows HashMap iteration, not insertion.
                builder.setLength(builder.length() - 1);
            }

            return encodeParamValue(builder.toString());
        }

        /**
         * URLエンコードする
         * <p/>
         * @param value URLエンコードする文字列
         * <p/>
         * @return {@link String} URLエンコード後の文字列
         */
        private static String encodeParamValue(String value) {
            if (value == null) {
                return "";
            }

            try {
                // UTF-8 is always supported, so in practice the empty string at the end is
                // returned only for null input.
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * {@inheritDoc}
         *
         * @return {@link String} パス
         */
        @Override
        protected String getUrlPath() {
            // 使用しないメソッド
            // getUrlメソッドをOverrideしているので
            return null;
        }
    }
}
