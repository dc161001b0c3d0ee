/*
 * Read-only SDK settings: app and OAuth credentials, environment, modes, timeouts and auth
 * parameters, plus marketing event IDs inherited from AiADSdkEventId.
 */
package com.galratix.games.sdk.setting;

import com.galratix.games.marketing.AiADSdkEventId;

public interface DmmGamesSdkSetting extends AiADSdkEventId {

    /**
     * 30 * 1000 = 30000 ms, that is 30 seconds.
     */
    long DEFAULT_WEBVIEW_TIMEOUT_MILLIS = 30 * 1000;

    String getAppId();

    String getConsumerKey();

    String getConsumerSecret();

    Environment getEnvironment();

    boolean isSkipMaintenanceApi();

    DevelopmentMode getDevelopmentMode();

    String getGameName();

    String getSdkVersion();

    String getMainActivityName();

    String getOauthSignaturePublicKey();

    long getWebViewTimeoutMillis();

    boolean isStandaloneAuthEnable();

    /*
     * クライアントに固有なID
     */
    String getClientId();

    /*
     * クライアントシークレット
     */
    String getClientSecret();

    /*
     * 暗号化に使用する鍵
     */
    String getSecretKey();

    /*
     * リダイレクトURI
     */
    String getRedirectUri();

    /**
     * Boxed return types here and below allow null; the JSON implementation returns null when its
     * authParams block is absent.
     */
    Integer getAuthenticationConnectionTimeoutMillis();

    Integer getAuthenticationReadTimeoutMillis();

    Boolean isIgnoreSSL();

    Boolean enableExtendTokenAutomatically();
}
