package com.galratix.android.lib.auth.listener

/**
 * A [TokenEventListener] that also hears the page loads of the sign-in web view.
 */
interface AuthWebViewListener : TokenEventListener {
    fun onWebViewLoadStart(url: String?)

    fun onWebViewLoadSuccess(url: String?)

    /**
     * url may be null in the start and success callbacks; failingUrl is never null.
     */
    fun onWebViewLoadFail(errorCode: Int, description: String, failingUrl: String)
}
