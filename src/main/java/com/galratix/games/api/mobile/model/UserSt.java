package com.galratix.games.api.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the security token call: a new "st" token.
 */
public class UserSt extends MobileApiModel<UserSt.Entry> {

    /**
     * The reply's "result" object; its "st" field holds the new token.
     */
    public static class Entry {

        @SerializedName("st")
        private String securityToken;

        public String getSecurityToken() {
            return securityToken;
        }
    }
}
