/*
 * Intercepts navigation and load events of an AuthWebView to drive sign-in. Both
 * shouldOverrideUrlLoading variants pass the URL to handleUrl. It sends mail, social and some
 * register URLs to outside apps and reroutes login and register pages through the view's own load
 * methods. On the configured redirect URI, it takes the code query parameter and requests an
 * access token. Main-frame errors go through hideErrorPage, which sets errorFlag so that
 * onPageStarted and onPageFinished skip the listener's start and success callbacks for that load.
 * hasSent is only ever set to true, so one client sends at most one token request.
 */
package com.galratix.android.lib.auth.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import com.galratix.android.lib.auth.AuthenticationType
import com.galratix.android.lib.auth.Config
import com.galratix.android.lib.auth.CustomTabsResolver
import com.galratix.android.lib.auth.ServiceLocator
import com.galratix.android.lib.auth.isNightMode
import com.galratix.android.lib.auth.listener.AuthWebViewListener
import com.galratix.android.lib.auth.service.ConfigService

/**
 * Original Web View Client
 *
 * 以下の機能を実装
 *
 * - ログイン成功時の処理
 * - URLの読み込み時の独自処理
 *
 * @property webViewListener ViewClientのリスナー（ログイン成功のイベントを取得する）
 * @param context コンテキスト
 * @param config ライブラリのコンフィグ
 */
internal class AuthWebViewClient(private val context: Context,
                                 private val config: Config,
                                 private val webViewListener: AuthWebViewListener? = null): WebViewClient()  {

    companion object {
        private val LOG_TAG: String = AuthWebViewClient::class.java.simpleName
        /**
         * Each pattern is used with Regex.matches, so it must describe the whole URL, scheme
         * through path, and not just a part of it.
         */
        private const val SNS_LINK_LIST_PATTERN = "^(https?)://.+\\.dmm\\.(com|co\\.jp)/my/-/social-login/link-list/*$"
        private const val SNS_REDIRECT_PATTERN = "^(https?)://.+\\.dmm\\.(com|co\\.jp)/service/login/oauth/app-redirect.*$"
        /**
         * The login and register patterns accept http or https and an optional run of dev- or stg-
         * prefixes before the accounts host.
         */
        private const val LOGIN_URL_PATTERN = "^(https?)://(dev-|stg-)*accounts\\.dmm\\.(com|co\\.jp)/app/service/login/password(=/.*|\\?.*|$)$"
        private const val REGISTER_URL_PATTERN = "^(https?)://(dev-|stg-)*accounts\\.dmm\\.(com|co\\.jp)/app/welcome/signup/email(=/.*|\\?.*|$)$"
        /**
         * Query parameter that getAuthCodeFromURL reads from a redirect URL.
         */
        private const val AUTH_CODE_KEY = "code"
    }

    /** [Boolean] エラー有ページの読み込みフラグ */
    private var errorFlag = false

    /** [Boolean] アクセストークンのリクエスト済みフラグ */
    private var hasSent = false

    /**
     * URL読み込みのハンドリング
     *
     * @param view @see [WebViewClient.shouldOverrideUrlLoading]
     * @param request @see [WebViewClient.shouldOverrideUrlLoading]
     * @return @see [WebViewClient.shouldOverrideUrlLoading]
     */
    override fun shouldOverrideUrlLoading(view: WebView?,
                                          request: WebResourceRequest?) : Boolean {

        // URL読み込み処理
        val handled: Boolean = handleUrl(
            webView = view,
            url = request?.url.toString())
        // When handleUrl returns true, the WebView does not load the URL; otherwise the base class
        // decides, and by default it lets the WebView load it.
        return if (!handled) {
            super.shouldOverrideUrlLoading(view, request)
        } else {
            handled
        }
    }

    /**
     * URL読み込みのハンドリング（非推奨）
     *
     * @param view @see [WebViewClient.shouldOverrideUrlLoading]
     * @param url @see [WebViewClient.shouldOverrideUrlLoading]
     * @return @see [WebViewClient.shouldOverrideUrlLoading]
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?,
                                          url: String?) : Boolean {

        // URL読み込み処理
        val handled:Boolean = handleUrl(
            webView = view,
            url = url ?: throw IllegalStateException("Can not Handle URL because URL is Null"))
        // Same delegation as the request-based overload, except that a null URL has already raised
        // IllegalStateException above.
        return if (!handled) {
            super.shouldOverrideUrlLoading(view, url)
        } else {
            handled
        }
    }

    /**
     * エラー発生時の処理のハンドリング
     *
     * @param view @see [WebViewClient.onReceivedError]
     * @param request @see [WebViewClient.onReceivedError]
     * @param error @see [WebViewClient.onReceivedError]
     */
    override fun onReceivedError(view: WebView?,
                                 request: WebResourceRequest?,
                                 error: WebResourceError?) {
        // Errors are handled here only from API 23 on, and the deprecated overload handles them
        // only below that level, so each error reaches hideErrorPage through one path.
        super.onReceivedError(view, request, error)

        // Error Handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && error != null
            && request != null
            && request.isForMainFrame) {
            // Only main-frame errors with both a request and an error object reach hideErrorPage.
            hideErrorPage(
                view = view,
                errorCode = error.errorCode,
                description = error.description.toString(),
                failingUrl = request.url.toString())
        }
    }

    /**
     * エラー発生時の処理のハンドリング（非推奨）
     *
     * @param view @see [WebViewClient.onReceivedError]
     * @param errorCode @see [WebViewClient.onReceivedError]
     * @param description @see [WebViewClient.onReceivedError]
     * @param failingUrl @see [WebViewClient.onReceivedError]
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?,
                                 errorCode: Int,
                                 description: String?,
                                 failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)

        // Error Handling
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            && description != null
            && failingUrl != null) {
            hideErrorPage(view = view,
                errorCode = errorCode,
                description = description,
                failingUrl = failingUrl)
        }
    }

    /**
     * SSL による処理
     *
     * @param view @see [WebViewClient.onReceivedSslError]
     * @param handler @see [WebViewClient.onReceivedSslError]
     * @param error @see [WebViewClient.onReceivedSslError]
     */
    override fun onReceivedSslError(view: WebView?,
                                    handler: SslErrorHandler?,
                                    error: SslError?) {

        // SSL Process Handling
        handler?.cancel()
    }

    /**
     * ページ読み込み開始時の処理
     *
     * @param view @see [WebViewClient.onPageStarted]
     * @param url @see [WebViewClient.onPageStarted]
     * @param favicon @see [WebViewClient.onPageStarted]
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        // Page Loading Start Handling
        if (!errorFlag) {
            // errorFlag is true only between a main-frame error and the next onPageFinished, so
            // while an error is pending, a page start is not reported.
            webViewListener?.onWebViewLoadStart(url)
        }
    }

    /**
     * ページ読み込み終了時の処理
     *
     * @param view @see [WebViewClient.onPageFinished]
     * @param url @see [WebViewClient.onPageFinished]
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Page Loading End Handling
        if (!errorFlag) {
            // The success callback and the cookie log run only for loads with no main-frame error;
            // failed loads have already reported onWebViewLoadFail through hideErrorPage.
            webViewListener?.onWebViewLoadSuccess(url)

            // Cookieの状態を取得
            ServiceLocator.provideCookieService(context).showLog()
        }
        // The failed load ends here, so the next load is reported again.
        errorFlag = false
    }

    /**
     * URL読み込み時の処理
     *
     * @param webView [WebView] AuthWebView
     * @param url [String] 読み込んだURL
     * @return [Boolean] 処理を独自で行った場合はTrue、それ以外の場合はFalse<br>
     * 独自で処理を行った場合はTrue返し、[AuthWebViewClient]でURL読み込みの処理を行わないようにする
     * @throws [ActivityNotFoundException] 起動可能なアプリがない場合
     */
    private fun handleUrl(webView: WebView?, url: String) : Boolean {
        // リダイレクトURIを取得
        val redirectUri = ConfigService.config.redirectUri

        // AuthWebViewか判定
        if (webView !is AuthWebView) {
            // Only an AuthWebView has the viewType and load methods that the login and register
            // branches need, so any other view is left to default loading.
            Log.d(LOG_TAG, "No AuthWebView")
            return false
        }

        // URLが空かチェック
        if (url.isBlank()) {
            Log.d(LOG_TAG, "Url is Blank")
            return false
        }

        // URLを処理
        when {
            // The branches are tried in order, and a URL that fits several takes the first; the
            // redirect URI substring test comes after all pattern checks.
            MailTo.isMailTo(url) -> {
                Log.d(LOG_TAG, "URL is Mail")
                // メール
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                return true
            }
            LOGIN_URL_PATTERN.toRegex().matches(url) -> {
                Log.d(LOG_TAG, "URL is Login")
                // Returns false when the view already shows a login page, so the WebView loads the
                // URL itself; otherwise the view reloads through loadLogin and returns true.
                return handleLoginRegisterUrl(
                    webView = webView,
                    urlViewType = AuthenticationType.LOGIN
                )
            }
            REGISTER_URL_PATTERN.toRegex().matches(url) -> {
                Log.d(LOG_TAG, "URL is Register")
                // Unless the URL text contains client_id, the register page opens in an outside
                // app through ACTION_VIEW instead of this view.
                return if (url.contains("client_id")) {
                    handleLoginRegisterUrl(
                        webView = webView,
                        urlViewType = AuthenticationType.REGISTER
                    )
                } else {
                    // Web表示(認証が必要)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                }
            }
            SNS_REDIRECT_PATTERN.toRegex().matches(url) -> {
                Log.d(LOG_TAG, "URL is SocialRedirect")
                // Custom TabsでSNSログイン画面の処理

                // 対応ブラウザーの取得
                CustomTabsResolver.findSupportedCustomTabsBrowser(context.packageManager)?.let { info ->

                    // CustomTabsIntent.Builder作成
                    CustomTabsIntent.Builder().let { builder ->

                        // カスタマイズカラー
                        if (context.isNightMode()) {
                            // The toolbar takes the night or day color of colorStyle to match the
                            // current mode; with no colorStyle, or no value for that mode, the
                            // default color is kept.
                            config.colorStyle?.night?.let {
                                builder.setToolbarColor(it)
                            }
                        } else {
                            config.colorStyle?.day?.let {
                                builder.setToolbarColor(it)
                            }
                        }

                        // CustomTabs起動
                        builder.build().apply {
                            // Pinning the package keeps the tab in the browser that was found, and
                            // launchUrl is given the same URI as the data.
                            intent.data = Uri.parse(url)
                            intent.setPackage(info.activityInfo.packageName)
                            launchUrl(context,
                                Uri.parse(url))
                        }

                        // 正常に終了したら
                        return true
                    }
                }

                // Reached only when no supported browser was found; FLAG_ACTIVITY_NO_HISTORY keeps
                // the opened activity off the back stack once the user leaves it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                try {
                    context.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    // アプリが起動できません
                }
                // The URL counts as handled whether or not an app opened, so the WebView never
                // loads a social redirect itself.
                return true
            }
            SNS_LINK_LIST_PATTERN.toRegex().matches(url) -> {
                Log.d(LOG_TAG, "URL is SocialLink.")
                val uri = Uri.parse(url)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }
            // A plain substring test: once no pattern above has matched, any URL whose text
            // contains the configured redirect URI lands here.
            url.contains(redirectUri) -> {
                Log.d(LOG_TAG, "URL is Login Success")
                val authCode = getAuthCodeFromURL(url)
                if (authCode != null) {
                    // hasSent blocks a second token request if the redirect is seen again. The
                    // redirect URL always returns true, whether or not a code was found, so the
                    // WebView never displays it.
                    if (!hasSent) {
                        hasSent = true
                        // access token発行API
                        ServiceLocator.provideTokenService(context).issueAccessToken(authCode, webViewListener)
                        return true
                    } else {
                        return true
                    }
                } else {
                    Log.d(LOG_TAG, "認可コードの取得に失敗しました")
                    return true
                }
            }
            else -> {
                Log.d(LOG_TAG, "Do no process")
                return false
            }
        }
    }

    /**
     * エラーページの表示とウェブ画面にエラーが発生させる
     *
     * @param view @see [AuthWebView]
     * @param errorCode エラーコード
     * @param description エラー情報
     * @param failingUrl 失敗したURL
     */
    private fun hideErrorPage(view: WebView?,
                              errorCode: Int,
                              description: String,
                              failingUrl: String) {
        // Set before the listener call so that onPageFinished for this failed load skips the
        // success callback and the cookie log.
        errorFlag = true

        // リダイレクトURIを取得
        val redirectUri = ConfigService.config.redirectUri
        // When the failed URL is the redirect URI, the view is given an empty URL to load in place
        // of it.
        if (failingUrl.contains(redirectUri)) {
            view?.loadUrl("")
        }

        // Error Handling
        webViewListener?.onWebViewLoadFail(errorCode, description, failingUrl)
    }

    /**
     * URLにより、URLの種類を判定し、処理する<br>
     * 画面を遷移する必要とする場合は、URLを読み込む
     *
     * @param webView [WebView] 画面
     * @param urlViewType [AuthenticationType] 読み込もうとするURLの種類
     * @return 認証画面以外ウェブの場合はTrue、それ以外はFalse
     */
    private fun handleLoginRegisterUrl(webView: AuthWebView,
                                       urlViewType: AuthenticationType): Boolean {

        // ログイン画面 or 登録画面に移動する
        // 自分自身と同じ場合、URLを読み込まない
        if (webView.viewType == urlViewType) {
            // false lets the intercepted URL load as a normal navigation, because the view already
            // shows this kind of page.
            return false
        }

        // ログイン画面 or 登録画面以外ウェブの場合
        // URLを読み込んで、ログイン画面 or 登録画面に移動する
        webView.apply {
            // The current load is stopped and the history and cache are cleared before reloading,
            // so back navigation cannot return to pages from before the switch.
            stopLoading()
            clearHistory()
            clearCache(true)
        }
        when (urlViewType) {
            AuthenticationType.LOGIN -> {
                // isGeneral is passed back unchanged, so only viewType changes. For example, a
                // view loaded with loadRegister(false) that reaches the login URL calls
                // loadLogin(false).
                webView.loadLogin(webView.isGeneral)
            }
            AuthenticationType.REGISTER -> {
                webView.loadRegister(webView.isGeneral)
            }
            else -> {}
        }

        // ログイン画面 or 登録画面に移動した場合は、
        // リクエスト（URLを読み込む）が実行されたため、
        // 抜けて、URLを読み込まない
        return true
    }

    /**
     * リクエストしたURLを[Uri]でパースし、URLのクエリパラムより認可コードを取得する
     *
     * @param url [String] リクエストしたURL
     * @return 認可コード
     */
    private fun getAuthCodeFromURL(url: String) : String? {
        // Returns null when the redirect URL has no code parameter; handleUrl then logs that and
        // still treats the URL as handled.
        val uri = Uri.parse(url)
        return uri.getQueryParameter(AUTH_CODE_KEY)
    }
}
