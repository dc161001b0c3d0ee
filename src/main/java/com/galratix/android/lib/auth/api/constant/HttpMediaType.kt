package com.galratix.android.lib.auth.api.constant

/**
 * Media types of request and response bodies.
 */
enum class HttpMediaType(val code: String) {
    /**
     * code is the value sent in Content-Type or Accept headers.
     */
    JSON("application/json"),
    FORM("application/x-www-form-urlencoded")
}
