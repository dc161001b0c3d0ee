/*
 * Holds OAuth consumer credentials and an optional token pair read from JSON, and builds an
 * OkHttpOAuthConsumer from them on demand.
 */
package com.galratix.games.bridge.basement;

import com.google.gson.annotations.SerializedName;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

public class DmmGamesOAuthModel {

    @SerializedName("consumerKey")
    private String consumerKey;
    @SerializedName("consumerSecret")
    private String consumerSecret;
    @SerializedName("token")
    private String consumerToken;
    @SerializedName("tokenSecret")
    private String consumerTokenSecret;

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getConsumerToken() {
        return consumerToken;
    }

    public String getConsumerTokenSecret() {
        return consumerTokenSecret;
    }

    /**
     * Each call returns a new consumer. The token pair is set only when both the token and its
     * secret are non-null; if either is missing, the consumer carries just the key and secret.
     */
    public OkHttpOAuthConsumer createConsumer() {
        OkHttpOAuthConsumer consumer = new OkHttpOAuthConsumer(getConsumerKey(), getConsumerSecret());
        String token = getConsumerToken();
        String tokenSecret = getConsumerTokenSecret();
        if (token != null && tokenSecret != null) {
            consumer.setTokenWithSecret(token, tokenSecret);
        }
        return consumer;
    }
}
