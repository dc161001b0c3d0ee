/*
 * Models an error response as a header with result code and response ID, plus a body of error
 * details.
 */
package com.galratix.android.lib.auth.model

data class ApiError(val header: Header, val body: Body) {
    data class Header(
        val resultCode: Int,
        val responseId: String
    )

    data class Body(
        val code: String,
        val reason: String,
        val validationErrors: Map<String, String>?
    )
}
