/*
 * Holds the process-wide Mission API base URL, one of three fixed environments, with production as
 * the default. Requests read it through getBaseUrl.
 */
package com.galratix.games.api.mission;

/**
 * MissionAPIのドメインを指定するクラス.
 */
public class MissionApiEndpoint {
    private static Endpoint endpoint = Endpoint.PRODUCTION;

    public enum Endpoint {
        PRODUCTION("https://api-mission.games.galratix.com"),
        STAGING("https://stg.api-mission.games.galratix.com"),
        DEVELOP("https://dev.api-mission.games.galratix.com");

        final private String url;

        Endpoint(String url) {
            this.url = url;
        }
    }

    /**
     * MissionApiのドメインを設定する.
     *
     * @param value 接続先.
     */
    public static synchronized void setEndpoint(Endpoint value) {
        // Synchronized together with getBaseUrl, so a change made on one thread is visible to
        // requests built on another.
        endpoint = value;
    }

    /**
     * {@link #setEndpoint(Endpoint)}にて設定したドメインを取得する.
     *
     * @return パス部分までを除いたドメイン.
     */
    public static synchronized String getBaseUrl() {
        return endpoint.url;
    }
}
