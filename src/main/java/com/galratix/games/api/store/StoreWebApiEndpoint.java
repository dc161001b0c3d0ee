/*
 * Holds which store Web API environment is active and returns its base URL; the request classes
 * read this base each time they build a URL.
 */
package com.galratix.games.api.store;

/**
 * Store WebAPI エンドポイント
 */
public class StoreWebApiEndpoint {

    /**
     * Stays production until setEndpoint is called.
     */
    private static Endpoint endpoint = Endpoint.PRODUCTION;

    /**
     * 環境を切り替えます。
     * @param endpoint {@link Endpoint}
     */
    public static synchronized void setEndpoint(final Endpoint endpoint) {
        // Both accessors synchronize on the class, so later getBaseUrl calls on any thread see the
        // switch. Passing null makes getBaseUrl throw NullPointerException.
        StoreWebApiEndpoint.endpoint = endpoint;
    }

    public static synchronized String getBaseUrl(){
        return endpoint.url;
    }

    public enum  Endpoint{
        PRODUCTION("https://api.store.games.example"),
        STAGING("https://api.stg-store.games.example"),
        DEVELOP("https://api.dev-store.games.example");
        private final String url;

        Endpoint(final String url) {
            this.url = url;
        }
    }
}
