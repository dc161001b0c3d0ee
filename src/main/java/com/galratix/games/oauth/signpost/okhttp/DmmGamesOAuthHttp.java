package com.galratix.games.oauth.signpost.okhttp;

import com.galratix.games.http.DmmGamesHttp;

import oauth.signpost.exception.OAuthException;

/**
 * OAuth 1.0a で署名したリクエストを送信する {@link DmmGamesHttp} の拡張です。
 * リクエストはコンシューマを保持し、送信直前に Authorization ヘッダーで署名されます。
 */
public final class DmmGamesOAuthHttp {

    /**
     * Only holds the nested types, so it is never instantiated.
     */
    private DmmGamesOAuthHttp() {
    }

    /**
     * 送信前に保持するコンシューマでリクエストへ署名する実行クラスです。
     */
    public static class Callable<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Callable<T> {

        private final OkHttpOAuthConsumer consumer;

        public Callable(final DmmGamesHttp.Request<T> request, final OkHttpOAuthConsumer consumer) {
            super(request);
            this.consumer = consumer;
        }

        public OkHttpOAuthConsumer getConsumer() {
            return consumer;
        }

        /**
         * Signs the finished okhttp3 request; a signing failure leaves call() as an exception,
         * like the other failures of building the request.
         */
        @Override
        protected okhttp3.Request preProcess(final okhttp3.Request request) {
            try {
                // sign() returns the request wrapped with the Authorization header added; unwrap()
                // gives back the okhttp3 request that is sent.
                return (okhttp3.Request) consumer.sign(request).unwrap();
            } catch (final OAuthException e) {
                // Wrapped unchecked so the override keeps preProcess's signature.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * OAuth コンシューマを保持するリクエストです。
     */
    public static abstract class Request<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Request<T> {

        protected final OkHttpOAuthConsumer consumer;

        public Request(final Class<T> clazz, final OkHttpOAuthConsumer consumer) {
            super(clazz);
            this.consumer = consumer;
        }

        @Override
        protected Callable<T> createCallable() {
            // Passes this request's consumer on, so signing always uses the consumer given at
            // construction.
            return new Callable<>(this, consumer);
        }
    }
}
