/*
 * Shows the authentication pages in a WebView. Each constructor rewrites the user agent through
 * overrideUserAgent and sets isGeneral to true. loadLogin and loadRegister record the requested
 * flag and view type, then load the URL from generateUrl, which takes the current night-mode
 * state, together with one fixed extra header. AuthWebViewClient reads viewType and isGeneral to
 * decide whether a matched login or register URL must be reloaded through these methods.
 */
package com.galratix.android.lib.auth.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.WebView
import com.galratix.android.lib.auth.AuthenticationType
import com.galratix.android.lib.auth.generateUrl
import com.galratix.android.lib.auth.isNightMode

/**
 * Original Web Viewクラス
 *
 * 以下の機能を実装
 *
 * - 認証画面の読み込み
 * - ユーザーエージェントの最適化
 */
class AuthWebView : WebView {

    companion object {
        private val TAG: String = AuthWebView::class.java.simpleName
        private const val DMM_APP_HEADER_KEY = "SMARTPHONE_APP"
        private const val DMM_APP_HEADER_VALUE = "DMM-APP"
    }

    /** コンストラクター */
    constructor(context: Context) : super(context) {
        settings.userAgentString = context.overrideUserAgent(settings.userAgentString, TAG)
        // Kotlin runs the property initializers below before this body, so a new view holds true
        // rather than false until a load method sets the flag.
        isGeneral = true
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        settings.userAgentString = context.overrideUserAgent(settings.userAgentString, TAG)
        isGeneral = true
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        settings.userAgentString = context.overrideUserAgent(settings.userAgentString, TAG)
        isGeneral = true
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        settings.userAgentString = context.overrideUserAgent(settings.userAgentString, TAG)
        isGeneral = true
    }

    /** [AuthenticationType] View Type */
    var viewType: AuthenticationType? = null
        /**
         * Null until loadLogin or loadRegister runs; AuthWebViewClient compares it with the type
         * of a matched URL to avoid reloading the kind of page already shown.
         */
        private set

    /** [Boolean] DMM準拠UIフラグ */
    var isGeneral = false
        private set

    /**
     * Login URLを読み込む
     *
     * @param isGeneral DMM準拠UIが必要かどうか
     */
    fun loadLogin(isGeneral: Boolean) {
        this.isGeneral = isGeneral
        viewType = AuthenticationType.LOGIN
        loadUrl(generateUrl(AuthenticationType.LOGIN, isGeneral, context.isNightMode()), getExtraHeaders())
    }

    /**
     * Register URLを読み込む
     *
     * @param isGeneral DMM準拠UIが必要かどうか
     */
    fun loadRegister(isGeneral: Boolean) {
        this.isGeneral = isGeneral
        viewType = AuthenticationType.REGISTER
        loadUrl(generateUrl(AuthenticationType.REGISTER, isGeneral, context.isNightMode()), getExtraHeaders())
    }

    /**
     * Back Keyが押された時
     *
     * @param keyCode @see [AuthWebView.onKeyDown]
     * @param event @see [AuthWebView.onKeyDown]
     * @return @see [AuthWebView.onKeyDown]
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) : Boolean {
        // Copied to a local val so that the smart cast to Activity holds for the finish call.
        val context = this.context
        if (event.keyCode == KeyEvent.KEYCODE_BACK
            &&  context is Activity) {
            // The Activity is finished, yet the event still goes through the WebView's default
            // handling below, and that result is returned.
            context.finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 外部リクエストヘッダーを取得
     *
     * @return ヘッダーリスト
     */
    private fun getExtraHeaders(): Map<String, String> {
        return mapOf(
            DMM_APP_HEADER_KEY to DMM_APP_HEADER_VALUE
        )
    }
}
