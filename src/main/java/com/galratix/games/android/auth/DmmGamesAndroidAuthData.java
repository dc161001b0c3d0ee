/*
 * An immutable holder for the four string values that a helper's handleActivityResult returns.
 * Each value is stored as passed, with no null or format checks.
 */
package com.galratix.games.android.auth;

public class DmmGamesAndroidAuthData {

    private final String uniqueId;
    private final String secureId;
    private final String openId;
    private final String accessToken;

    public DmmGamesAndroidAuthData(String uniqueId, String secureId, String openId, String accessToken) {
        this.uniqueId = uniqueId;
        this.secureId = secureId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getSecureId() {
        return secureId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
