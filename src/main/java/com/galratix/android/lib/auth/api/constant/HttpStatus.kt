package com.galratix.android.lib.auth.api.constant

/**
 * HTTP status code ranges.
 */
object HttpStatus {
    /** A 2xx status. */
    fun isSuccess(code: Int): Boolean = code in 200..299
}
