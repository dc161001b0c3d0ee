/*
 * Each constant's code is the exact header name set on a request.
 */
package com.galratix.android.lib.auth.api.constant

/**
 * Request header names.
 */
enum class HttpHeader(val code: String) {
    Authorization("Authorization"),
    Accept("Accept"),
    ContentType("Content-Type"),
    ContentLength("Content-Length"),
    Host("Host")
}
