package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalParameterException;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;
import com.galratix.games.oauth.signpost.okhttp.DmmGamesOAuthHttp;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;
import com.galratix.games.util.StringUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpParameters;

import okhttp3.ResponseBody;

/**
 * DMM GAMES OPENSOCIAL API
 */
public final class DmmGamesOpenSocialApi {

    /** SNS基盤のベースURL */
    private static String baseUrl;

    /** デフォルトのOAuth認証用クライアント */
    private static DmmOpenSocialApiOAuthConsumer defaultConsumer;

    /**
     * SNS基盤のベースURLを設定します。<br>
     * <p/>
     * @param endpoint {@link DmmGamesOpenSocialApiEndpoint} エンドポイント指定
     */
    public static void setEndpoint(DmmGamesOpenSocialApiEndpoint endpoint) {
        // Read at Request construction time, so changing it later does not affect requests that
        // are already built.
        baseUrl = endpoint.getOpenSocialApiEndpoint();
    }

    /**
     * 各種APIを利用する際の既定のOAuth認証用コンシューマを設定します。<br>
     * <pre>
     *     基本的に設定は不要です。その代わりに各種APIのBuilderクラスの{@link Builder#setConsumer(DmmOpenSocialApiOAuthConsumer)}から任意のタイミングで設定ください。<br>
     *     Builderの生成時に、ここで設定された値の複製が使用されます。<br>
     * </pre>
     * <p/>
     * @param consumer {@link DmmOpenSocialApiOAuthConsumer} OAuth認証用コンシューマ
     */
    public static void setDefaultConsumer(DmmOpenSocialApiOAuthConsumer consumer) {
        defaultConsumer = consumer;
    }

    /**
     * Constructor
     * <p/>
     * privateにしてコンストラクタを隠蔽する。
     */
    private DmmGamesOpenSocialApi() {
    }

    /**
     * Responseクラス
     * <p/>
     * @param <T> ParsedResopnse Type
     */
    public static class Response<T> extends DmmGamesHttp.Response {

        private static final Gson gson = new Gson();

        private T body;

        private String rawBody;

        private final Class<T> clazz;

        /**
         * Constructor
         */
        protected Response(Class<T> clazz) {
            this.clazz = clazz;
        }

        /**
         * {@link DmmGamesHttp.Response#parse(ResponseBody)} of Override
         * <p/>
         * @param body {@link ResponseBody}
         * <p/>
         * @throws Throwable {@link Throwable}
         */
        @Override
        protected void parse(ResponseBody body) throws Throwable {
            this.rawBody = body.string();
            Log.debug().println("Response Body Raw String : " + this.rawBody);

            try {
                // A parse failure is only logged; get() then returns null, and the caller must
                // check for it.
                this.body = gson.fromJson(rawBody, clazz);
            } catch (Throwable th) {
                th.printStackTrace(Log.debug());
            }
        }

        /**
         * パース後のJSONのデータを返します。
         * <p/>
         * @return body JSONデータ
         */
        public T get() {
            return this.body;
        }

        /**
         * レスポンス文字列を取得します。
         * <p/>
         * @return {@link String} レスポンス文字列
         */
        public String getRawBody() {
            return this.rawBody;
        }
    }

    /**
     * Callableクラス
     * <p/>
     * @param <T> Response Type
     */
    public static class Callable<T extends DmmGamesHttp.Response>
        extends DmmGamesOAuthHttp.Callable<T> {

        /**
         * Constructor
         * <p/>
         * @param request  Request
         * @param consumer OkHttpOAuthConsumer
         */
        public Callable(Request<T> request, OkHttpOAuthConsumer consumer) {
            super(request, consumer);
        }

        /**
         * {@link DmmGamesOAuthHttp.Callable#preProcess(okhttp3.Request)} of Override
         * <p/>
         * @param request OKHttp3Request
         * <p/>
         * @return OKHttp3Request
         */
        @Override
        protected okhttp3.Request preProcess(okhttp3.Request request) {
            OkHttpOAuthConsumer consumer = this.getConsumer();
            if (consumer instanceof DmmOpenSocialApiOAuthConsumer) {
                DmmOpenSocialApiOAuthConsumer oauthConsumer =
                    (DmmOpenSocialApiOAuthConsumer) consumer;

                String userId = oauthConsumer.getUserId();
                if (userId != null) {
                    HttpParameters parameters = new HttpParameters();
                    // Sent as an extra OAuth parameter for each call; when userId is null, the
                    // consumer's earlier additional parameters are left as they are.
                    parameters.put("xoauth_requestor_id", oauthConsumer.getUserId());

                    consumer.setAdditionalParameters(parameters);
                }
            }

            return super.preProcess(request);
        }
    }

    /**
     * Builderクラス
     * <p/>
     * @param <T> Java型Request
     * @param <B> Java型Builder
     */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Request, B extends Builder<T, B>> {

        /** OAuth認証用Consumer */
        private DmmOpenSocialApiOAuthConsumer consumer;

        /** Header */
        private Map<String, String> requestHeader = new HashMap<>();

        /** 自分のGUID */
        private String guid;

        /**
         * OSAPI用のセレクタ
         * <p/>
         * 自分のデータを返すか友達のデータを返すか等を規定する。
         */
        private DmmGamesOpenSocialSelector selector;

        /** アクセス先AppId */
        private String appId;

        /**
         * SNS基盤のベースURL
         * <p/>
         * 値が存在しない場合には、DMMGamesOpenSocialAPIに設定されている値が使用される。
         */
        private String osapiEndpoint;

        /**
         * Constructor
         */
        public Builder() {
            // Each builder gets its own clone, so changes made through a builder do not alter the
            // shared default consumer.
            this.consumer = DmmGamesOpenSocialApi.defaultConsumer != null
                ? DmmGamesOpenSocialApi.defaultConsumer.clone() : null;
        }

        /**
         * Valiadate and Build generated Request model <br>
         * <p/>
         * @return Request
         */
        public T build() {
            T request = buildInternal();
            // Validation runs before the request is returned, so an invalid builder throws from
            // build().
            request.validate();

            return request;
        }

        /**
         * {@link #buildInternal()} of Build generated Request model
         * <p/>
         * @return Request
         */
        protected abstract T buildInternal();

        /**
         * どのエンドポイントへ通信するかを設定します。
         *
         * <pre>
         *     この値が未指定の時は、アプリ共通のエンドポイント設定値（{@link DmmGamesOpenSocialApi#setEndpoint(DmmGamesOpenSocialApiEndpoint)}）が使用されます。
         * </pre>
         * <p/>
         * @param endpoint OpenSocialの通信先URLを文字列で入力
         * <p/>
         * @return this
         */
        public B setOpenSocialEndpoint(String endpoint) {
            this.osapiEndpoint = endpoint;
            return (B) this;
        }

        /**
         * Get guid to request
         * <p/>
         * @return Guid to request
         */
        protected String getGuid() {
            return this.guid;
        }

        /**
         * 自分のGUIDをセットします。
         * <p/>
         * @param guid GUID
         * <p/>
         * @return B extends Builder
         */
        protected B setGuid(String guid) {
            this.guid = guid;
            return (B) this;
        }

        /**
         * APIリクエストの対象GUIDセレクタを取得します。
         * <p/>
         * @return {@link DmmGamesOpenSocialSelector} REST API/GADGETセレクタ
         */
        protected DmmGamesOpenSocialSelector getSelector() {
            return this.selector;
        }

        /**
         * APIリクエストの対象GUIDセレクタを設定します。 <br>
         * <p/>
         * @param selector GUID Selector
         * <p/>
         * @return B extends Builder<?, ?>
         */
        protected B setSelector(DmmGamesOpenSocialSelector selector) {
            this.selector = selector;
            return (B) this;
        }

        /**
         * 設定されたOAuthのコンシューマを返します。
         * <p/>
         * @return {@link DmmOpenSocialApiOAuthConsumer} OAuth認証用コンシューマ
         */
        public DmmOpenSocialApiOAuthConsumer getConsumer() {
            return this.consumer;
        }

        /**
         * OAuth認証用のコンシューマを設定します。<br>
         *
         * <pre>
         *     各種APIのBuilderクラスの{@link #build()}を呼ぶ直前であればいつでも設定可能です。<br>
         * </pre>
         * <p/>
         * @param consumer {@link DmmOpenSocialApiOAuthConsumer} OAuth認証用コンシューマ
         * <p/>
         * @return B extends Builder
         */
        public B setConsumer(DmmOpenSocialApiOAuthConsumer consumer) {
            // Passing null throws NullPointerException; to leave the consumer unset, do not call
            // this method.
            this.consumer = consumer.clone();
            return (B) this;
        }

        /**
         * {@link #requestHeader}のaddメソッド
         * <p/>
         * @param name  ヘッダー設定時のKey
         * @param value ヘッダー設定時のValue
         * <p/>
         * @return B extends Builder<?, ?>
         */
        protected B addHeader(String name, String value) {
            this.requestHeader.put(name, value);
            return (B) this;
        }

        /**
         * 接続先のアプリIDを設定します。<br>
         * <p/>
         * @param appId アプリID
         * <p/>
         * @return B extends Builder<?, ?>
         */
        protected B setAppId(String appId) {
            this.appId = appId;
            return (B) this;
        }

        /**
         * Get app id to request
         * <p/>
         * @return appId
         */
        protected String getAppId() {
            return this.appId;
        }

        /**
         * Clone to Consumer , If consumer is null, return null;
         * <p/>
         * @return Cloned DmmOpenSocialApiOAuthConsumer
         */
        protected DmmOpenSocialApiOAuthConsumer cloneConsumer() {
            DmmOpenSocialApiOAuthConsumer consumer = this.getConsumer();
            if (consumer == null) {
                return null;
            }

            return consumer.clone();
        }
    }

    /**
     * Request クラス
     * <p/>
     * @param <T> Java型Response
     */
    public static abstract class Request<T extends DmmGamesHttp.Response>
        extends DmmGamesOAuthHttp.Request<T> {

        private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        /** Header */
        private final Map<String, String> requestHeader = new HashMap<>();

        /** 自分のGUID */
        private final String guid;

        /**
         * OSAPI用のセレクタ
         * <p/>
         * 自分のデータを返すか友達のデータを返すか等を規定する。
         */
        private final DmmGamesOpenSocialSelector selector;

        /** アクセス先AppId */
        private final String appId;

        /** ベースURL */
        private final String baseUrl;

        /**
         * Constructor
         * <p/>
         * @param builder Request.Builder
         * @param responseClass Response Class for gson/okhttp @see {@link DmmGamesHttp.Request}
         */
        protected Request(Class<T> responseClass, Builder builder) {
            // The request signs with a further clone, so the builder can be reused or changed
            // safely after build().
            super(responseClass, builder.cloneConsumer());

            this.guid = builder.guid;
            this.selector = builder.selector;
            this.appId = builder.appId;
            this.requestHeader.putAll(builder.requestHeader);

            // BaseURLを設定する
            this.baseUrl = StringUtil.isEmpty(builder.osapiEndpoint)
                ? DmmGamesOpenSocialApi.baseUrl : builder.osapiEndpoint;
        }

        /**
         * {@inheritDoc}
         *
         * @return {@link String} オーバーライドしたURLを返す。
         */
        @Override
        protected String getUrl() {
            // Validates again so that a request built without build() still fails before any URL
            // is used.
            validate();

            String url = this.baseUrl + this.getUrlPath();
            String query = this.getQuery();
            if (query == null || query.length() <= 0) {
                return url;
            }

            return url + "?" + query;
        }

        /**
         * {@inheritDoc}
         *
         * @return {@link String} パス
         */
        protected abstract String getUrlPath();

        /**
         * クエリ文字列を取得
         * <p/>
         * @return クエリ文字列
         */
        protected String getQuery() {
            return null;
        }

        /**
         * リクエストのユーザーGUIDを取得
         * <p/>
         * @return リクエストのユーザーGUID
         */
        protected String getGuid() {
            return this.guid;
        }

        /**
         * リクエストのセレクタを取得
         * <p/>
         * @return リクエストのセレクタ
         */
        protected DmmGamesOpenSocialSelector getSelector() {
            return this.selector;
        }

        /**
         * リクエスト時のアプリIDを取得
         * <p/>
         * @return アプリID
         */
        protected String getAppId() {
            return this.appId;
        }

        /**
         * Get Request Headers
         * <p/>
         * @return request header
         */
        @Override
        protected Map<String, String> getRequestHeaders() {
            return this.requestHeader;
        }

        /**
         * Get Request Body Byte array.
         * <p/>
         * @return byte[] access to http server
         */
        @Override
        protected byte[] getBody() {
            Object model = getBodyModel();
            if (model == null) {
                return null;
            }

            // important. GSON to String.
            String dataString = gson.toJson(model);
            Log.debug().println("body : " + dataString);

            // Sent as UTF-8 JSON, pretty-printed by the Gson instance set up above.
            return dataString.getBytes(Charset.forName("utf-8"));
        }

        /**
         * Get Model send to Server. Please override this method if you have model.
         * <p/>
         * @return body model
         */
        protected Object getBodyModel() {
            return null;
        }

        /**
         * {@inheritDoc}
         *
         * @return Callable<T>
         */
        @Override
        protected Callable<T> createCallable() {
            return new Callable<>(this, this.consumer);
        }

        /**
         * Please override this method if you have needed.
         */
        protected void validate() {
            // Subclasses that override validate() must call super so this check still runs.
            if (this.consumer == null) {
                throw new OpenSocialApiIllegalParameterException("OAuth Consumer must be set.");
            }
        }
    }
}
