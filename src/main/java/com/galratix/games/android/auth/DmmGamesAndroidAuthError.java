/*
 * An immutable result of checkError carrying a message, a code and a flag saying whether the
 * attempt may be retried. All three are stored as given.
 */
package com.galratix.games.android.auth;

public class DmmGamesAndroidAuthError {

    private final String errorMessage;
    private final String errorCode;
    private final boolean isRetry;

    public DmmGamesAndroidAuthError(String errorMessage, String errorCode, boolean isRetry) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.isRetry = isRetry;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isRetry() {
        return isRetry;
    }
}
