package com.galratix.android.lib.auth.listener

/**
 * Why a token event or the login screen ended without a token.
 */
enum class TokenEventCancelReason {
    /** No token is stored. */
    FAIL_LOAD_PREFERENCE,

    /** The redirect came to an unknown host. */
    UNKNOWN_HOST,

    /** The login screen was started without a request. */
    REQUEST_IS_NULL,

    /** The auth code is empty. */
    NO_AUTH_CODE,

    /** A continue link has no path. */
    NO_REDIRECT_PATH,

    /** The config has no redirect URI. */
    NO_REDIRECT_URI,

    /** The user closed the screen. */
    USER_OPERATION,

    /** The stored token is still valid, so it was not refreshed. */
    TOKEN_IS_IN_PERIOD,

    /** No refresh token is stored. */
    NO_REFRESH_TOKEN,

    /** The access token is empty. */
    NO_ACCESS_TOKEN,

    /** The request was cancelled. */
    NETWORK_INTERRUPT
}
