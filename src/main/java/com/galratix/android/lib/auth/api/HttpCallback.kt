package com.galratix.android.lib.auth.api

/**
 * Receives the steps of one request that [HttpClient] sends.
 */
interface HttpCallback {
    fun onStart(request: HttpRequest)

    /**
     * The response may carry an error status; check its code with HttpStatus.isSuccess.
     */
    fun onResponse(response: HttpResponse)

    fun onError(e: Throwable)

    fun onCancel()
}
