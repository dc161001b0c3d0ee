/*
 * Maps the user check result for the mobile API: the OAuth token and secret, the user id and a
 * security token, each read by Gson from its JSON key.
 */
package com.galratix.games.api.mobile.model;

import com.google.gson.annotations.SerializedName;

public class UserCheck extends MobileApiModel<UserCheck.Entry> {

    /** ユーザー情報が無い時のエラーコード. */
    public static final int ERROR_USER_NOT_FOUND = 2000;

    public static class Entry {

        @SerializedName("oauth_token")
        private String oauthToken;

        @SerializedName("oauth_token_secret")
        private String oauthTokenSecret;

        @SerializedName("user_id")
        private String userId;

        /**
         * The short JSON key "st" fills securityToken.
         */
        @SerializedName("st")
        private String securityToken;

        public String getUserId() {
            return userId;
        }

        public String getOAuthToken() {
            return oauthToken;
        }

        public String getOAuthTokenSecret() {
            return oauthTokenSecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

    }
}
