/*
 * Gson reads the token API reply into this class: the access token and its lifetime in seconds,
 * held in the nested data object.
 */
package com.galratix.games.api.mission;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped response of the client token API: {@code {"data": {"access_token": ..., "expires_in": ...}}}.
 */
public class MissionIssueTokenModel {
    /**
     * Null when the reply has no data object, so check it before reading the token.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 発行されたアクセストークンと有効期間(秒).
     */
    public static class Data {
        @SerializedName("access_token")
        private String accessToken;
        /**
         * A primitive long, so an absent expires_in reads as 0, not null.
         */
        @SerializedName("expires_in")
        private long expiresIn;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpiresIn() {
            return expiresIn;
        }
    }
}
