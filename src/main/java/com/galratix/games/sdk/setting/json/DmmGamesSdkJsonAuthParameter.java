/*
 * Gson data holder for the authParams block of the SDK JSON settings; DmmGamesSdkJsonSetting reads
 * each value through these getters and returns null for all of them when the block is absent.
 */
package com.galratix.games.sdk.setting.json;

import com.google.gson.annotations.SerializedName;

public class DmmGamesSdkJsonAuthParameter {

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("clientSecret")
    private String clientSecret;

    @SerializedName("secretKey")
    private String secretKey;

    @SerializedName("redirectUri")
    private String redirectUri;

    /**
     * Boxed so a missing key stays null rather than 0; the same holds for the fields below.
     */
    @SerializedName("connectionTimeoutMillis")
    private Integer connectionTimeoutMillis;

    @SerializedName("readTimeoutMillis")
    private Integer readTimeoutMillis;

    /**
     * The JSON key keeps the is prefix, but its getter is getIgnoreSSL.
     */
    @SerializedName("isIgnoreSSL")
    private Boolean isIgnoreSSL;

    @SerializedName("enableExtendTokenAutomatically")
    private Boolean enableExtendTokenAutomatically;

    /**
     * Lets Gson create the object before filling fields from JSON; keys absent from the input stay
     * null.
     */
    public DmmGamesSdkJsonAuthParameter() {
    }

    /**
     * Sets all eight values as given, nulls included, for building the parameters in code instead
     * of from JSON.
     */
    public DmmGamesSdkJsonAuthParameter(String clientId,
                                        String clientSecret,
                                        String secretKey,
                                        String redirectUri,
                                        Integer connectionTimeoutMillis,
                                        Integer readTimeoutMillis,
                                        Boolean isIgnoreSSL,
                                        Boolean enableExtendTokenAutomatically) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.secretKey = secretKey;
        this.redirectUri = redirectUri;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.isIgnoreSSL = isIgnoreSSL;
        this.enableExtendTokenAutomatically = enableExtendTokenAutomatically;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public Integer getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public Integer getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public Boolean getIgnoreSSL() {
        return isIgnoreSSL;
    }

    public Boolean getEnableExtendTokenAutomatically() {
        return enableExtendTokenAutomatically;
    }
}
