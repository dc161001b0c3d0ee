/*
 * A WebView whose constructors each rewrite its user agent string and create its own auth SDK
 * instance. loadUrlWithSession asks that SDK for a session ID and waits for the result before
 * loading anything. Only when a session completes does it load the URL, sending the session's
 * unique id and a fixed app marker as headers. Every session event is passed on to the caller's
 * optional listener.
 */
package com.galratix.android.lib.auth.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.galratix.android.lib.auth.DMMAuthSDK
import com.galratix.android.lib.auth.ServiceLocator
import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.SessionID

class DMMWebView : WebView {
    /**
     * Set in each of the three constructors, so any inflation path gets the same user agent and
     * SDK.
     */
    private val authSdk: DMMAuthSDK

    constructor(context: Context) : super(context) {
        settings.userAgentString = this.context.overrideUserAgent(settings.userAgentString, TAG)
        authSdk = DMMAuthSDK(this.context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        settings.userAgentString = this.context.overrideUserAgent(settings.userAgentString, TAG)
        authSdk = DMMAuthSDK(this.context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        settings.userAgentString = this.context.overrideUserAgent(settings.userAgentString, TAG)
        authSdk = DMMAuthSDK(this.context)
    }

    /**
     * DMMAuthSDKを使用してセッションを発行して、headersに追加してloadUrlを行う.
     * sessionEventListenerはセッションの結果を受け取れる。
     */
    @JvmOverloads
    fun loadUrlWithSession(url: String, sessionEventListener: SessionEventListener? = null) {
        // The page load happens inside this callback, not here, so the call returns before
        // anything loads.
        authSdk.issueSessionID(object : SessionEventListener {
            override fun onStartSession() {
                sessionEventListener?.onStartSession()
            }

            override fun onCompleteSession(result: SessionID) {
                // The session is stored in the SDK before the load starts and before the caller is
                // told.
                authSdk.setDMMSession(result)

                // セッションの結果をヘッダに追加してloadUrlを行う
                val headers = mapOf(
                    HEADER_UNIQUE_ID to result.uniqueId,
                    HEADER_SMARTPHONE to VALUE_SMARTPHONE
                )
                loadUrl(url, headers)

                // The caller hears of completion only after loadUrl has been issued.
                sessionEventListener?.onCompleteSession(result)

                // デバッグ用
                ServiceLocator.provideCookieService(context)
                    .showLog()
            }

            // On cancel or failure no page is loaded; only the caller's listener is notified.
            override fun onCancelSessions(reason: SessionEventCancelReason) {
                sessionEventListener?.onCancelSessions(reason)
            }

            override fun onFailedSession(error: HttpError) {
                sessionEventListener?.onFailedSession(error)
            }
        })
    }

    companion object {
        private val TAG = DMMWebView::class.java.simpleName

        // セッション付きリクエストに追加するヘッダーの名前と値
        private const val HEADER_UNIQUE_ID = "SMARTPHONE_REQ_INTS"
        private const val HEADER_SMARTPHONE = "SMARTPHONE_APP"
        private const val VALUE_SMARTPHONE = "DMM-APP"
    }
}
