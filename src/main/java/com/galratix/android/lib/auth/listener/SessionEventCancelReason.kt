package com.galratix.android.lib.auth.listener

/**
 * Why issuing a session id ended without one.
 */
enum class SessionEventCancelReason {
    /** The stored ID token has no user id. */
    NO_USER_ID,

    /** No access token is stored. */
    NO_ACCESS_TOKEN,

    /** The request was cancelled. */
    NETWORK_INTERRUPT
}
