/*
 * Pairs the sent request with the status, message, multi-valued headers and optional body
 * returned.
 */
package com.galratix.android.lib.auth.api

import com.galratix.android.lib.auth.api.constant.HttpStatus

data class HttpResponse(
    val request: HttpRequest,
    val responseCode: Int,
    val responseMessage: String,
    val header: Map<String, List<String>>,
    val body: String?
) {
    fun isSuccess() = HttpStatus.isSuccess(responseCode)
}
