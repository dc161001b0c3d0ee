/*
 * Maps each environment to its mobile API base URL; newInstance hands that URL out behind the
 * ApiEndpoint interface.
 */
package com.galratix.games.android.sdk.endpoint;

/**
 * 環境ごとの API エンドポイント.<br>
 */
public enum ApiEndpointRegistry {
    SANDBOX("https://mobile-api.sandbox.games.example/api/mobile"),
    PRODUCTION("https://mobile-api.games.example/api/mobile");

    private final String mobileApiUrl;

    ApiEndpointRegistry(final String mobileApiUrl) {
        this.mobileApiUrl = mobileApiUrl;
    }

    /**
     * この環境のモバイル API URL を持つ {@link ApiEndpoint} を生成します.<br>
     */
    public ApiEndpoint newInstance() {
        // Each call builds a new ApiEndpoint whose getter returns this constant's URL.
        return new ApiEndpoint() {
            @Override
            public String getMobileApiEndpoint() {
                return mobileApiUrl;
            }
        };
    }
}
