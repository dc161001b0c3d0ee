/*
 * Runs the sign-in flow. onResume chooses where the page from generateUrl opens (an in-app
 * WebView, a Custom Tab or an external browser) and records the choice in launchWebType. The
 * result comes back as a deep link through onNewIntent, or through onResume when the link itself
 * launches the activity. handleDeeplink then exchanges an authorization code for a token, forwards
 * the code to the configured resume-login activity, or opens a further page on an allowed host.
 * Results go to AuthActivityObserver as success, failure or a cancel reason, and the flags below
 * tie each onNewIntent to the onResume that follows it.
 */
package com.galratix.android.lib.auth

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.galratix.android.lib.auth.listener.AuthWebViewListener
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.service.ConfigService
import com.galratix.android.lib.auth.view.AuthWebView
import com.galratix.android.lib.auth.view.AuthWebViewClient
import com.google.android.material.appbar.MaterialToolbar
import kotlin.properties.Delegates

internal class AuthActivity : AppCompatActivity() {

    /**
     * Stays null unless the launch intent carries a serialized AuthenticationRequest. While it is
     * null, onResume and every launch helper cancel with REQUEST_IS_NULL.
     */
    private var authenticationType: AuthenticationType? = null
    /**
     * Delegates.notNull throws if read before assignment. Both flags are set only together with
     * authenticationType, and onResume returns before reading them when that is null.
     */
    private var isGeneral: Boolean by Delegates.notNull()
    private var forceLaunchWebView: Boolean by Delegates.notNull()
    private lateinit var uriHostAuth: String
    private lateinit var progress: ProgressBar
    private lateinit var toolbar: MaterialToolbar
    private lateinit var webView: AuthWebView

    /**
     * These flags are set when an external page is launched. A later launch attempt that does not
     * follow onNewIntent finishes the activity instead of opening a second page.
     */
    private var customTabOpened = false
    private var browserOpened = false
    /**
     * NONE until the first onResume picks a target. Later resumes and continuesLogin read it to
     * decide whether returning counts as a cancel and where continued pages open.
     */
    private var launchWebType = LaunchWebType.NONE
    /**
     * Set by onNewIntent and cleared by the next onResume. This lets onResume tell a redirect back
     * into the activity from a plain return from another app.
     */
    private var calledOnNewIntent = false
    /**
     * A getter, so each access reads ConfigService.config afresh rather than a copy taken at
     * creation.
     */
    internal val config: Config get() = ConfigService.config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmm_auth_sdk)
        progress = findViewById<ProgressBar>(R.id.progress_bar)!!
        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)!!
        webView = findViewById<AuthWebView>(R.id.auth_web_view)!!
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            cancelByUser()
        }
        try {
            // A redirect URI without a host leaves an empty string here, and a deep link's host
            // never equals it. A NullPointerException during parsing cancels with NO_REDIRECT_URI
            // and skips the rest of setup.
            uriHostAuth = Uri.parse(config.redirectUri).host ?: ""
        } catch (e: java.lang.NullPointerException) {
            notifyCancelAndFinish(TokenEventCancelReason.NO_REDIRECT_URI)
            return
        }

        // A missing or mistyped extra yields null through the safe cast, leaving
        // authenticationType unset.
        val request = intent.getSerializableExtra(KEY_AUTHENTICATION_REQUEST) as? AuthenticationRequest
        request?.let { authRequest ->
            authenticationType = authRequest.authenticationType
            isGeneral = authRequest.isGeneral
            forceLaunchWebView = intent.getBooleanExtra(KEY_FORCE_LAUNCH_WEB_VIEW, false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that the following onResume, which reads intent.action,
        // sees this redirect instead of the original launch intent.
        setIntent(intent)
        calledOnNewIntent = true
        // Here a redirect to the authorization host exchanges its code for a token in this
        // activity, unlike the onResume path, which hands the code to another activity.
        intent?.data?.let { data ->
            handleDeeplink(data) {
                issueAccessToken(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Taken only when a deep link started or resumed the activity without onNewIntent. The
        // early return skips all launch logic.
        if (intent.action == Intent.ACTION_VIEW && !calledOnNewIntent) {
            intent?.data?.let { data ->
                handleDeeplink(data) {
                    // 分割ログインのリダイレクト
                    val newIntent = Intent().apply {
                        component = ComponentName(config.appPackageName, config.resumeLoginClassName)
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of
                        // the target activity if one is in the task, rather than stacking a new
                        // one.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                    // Without a code parameter the target is still started, just without the
                    // extra.
                    data.getQueryParameter(PARAMETER_CODE)?.let { code ->
                        newIntent.putExtra(DMMAuthSDK.KEY_DMM_AUTH_CODE, code)
                    }
                    startActivity(newIntent)
                    finish()
                }
            }
            return
        }

        // Also acts as the guard for the notNull flags read just below.
        val request = authenticationType ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL)
            return
        }

        val url = generateUrl(
            request,
            isGeneral,
            isNightMode()
        )
        // Only the first resume launches anything. Order matters: registration and disabled
        // session sharing always use the WebView, Android P goes to the browser, and other
        // versions prefer a Custom Tabs browser. forceLaunchWebView swaps the browser for the
        // WebView in both latter cases.
        if (launchWebType == LaunchWebType.NONE) {
            when {
                authenticationType == AuthenticationType.REGISTER -> {
                    launchWebViewFirst(url)
                    launchWebType = LaunchWebType.WEB_VIEW
                }
                !config.sessionSharing -> {
                    launchWebViewFirst(url)
                    launchWebType = LaunchWebType.WEB_VIEW
                }
                SDK_INT == Build.VERSION_CODES.P -> {
                    if (forceLaunchWebView) {
                        launchWebViewFirst(url)
                        launchWebType = LaunchWebType.WEB_VIEW
                    } else {
                        launchBrowser(url)
                        launchWebType = LaunchWebType.BROWSER
                    }
                }
                else -> {
                    CustomTabsResolver.findSupportedCustomTabsBrowser(packageManager)?.let {
                        launchCustomTabs(it.activityInfo.packageName, url)
                        launchWebType = LaunchWebType.CUSTOM_TABS
                    } ?: run {
                        if (forceLaunchWebView) {
                            launchWebViewFirst(url)
                            launchWebType = LaunchWebType.WEB_VIEW
                        } else {
                            launchBrowser(url)
                            launchWebType = LaunchWebType.BROWSER
                        }
                    }
                }
            }
        } else {
            // On later resumes, a resume that follows a redirect only clears the flag. Any other
            // return while the page is outside this activity cancels, whereas a WebView flow stays
            // put.
            if (calledOnNewIntent) {
                calledOnNewIntent = false
            } else if (!calledOnNewIntent && launchWebType != LaunchWebType.WEB_VIEW) {
                // リダイレクトなしで外部ブラウザから戻った場合はユーザー操作によるキャンセルとする
                cancelByUser()
            }
        }
    }

    override fun onDestroy() {
        // The flags are reset as well, though a new instance starts with them false anyway.
        AuthActivityObserver.cancel()
        customTabOpened = false
        browserOpened = false
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // super runs first, so the cancel is reported after the back press has already been
        // handled.
        super.onBackPressed()
        cancelByUser()
    }

    /**
     * リダイレクトURIの種類によって処理を振り分ける
     */
    private fun handleDeeplink(uri: Uri, loginProcess: () -> Unit) {
        // A link with no host never matches the stored host string, so it reaches the unknown-host
        // branch.
        when (uri.host) {
            uriHostAuth -> {
                // 認証のリダイレクト
                supportActionBar?.hide()
                webView.visibility = View.GONE
                loginProcess()
            }
            URI_HOST_CONTINUE -> {
                // ログイン処理
                continuesLogin(uri)
            }
            else -> {
                // 不明なリダイレクトURI
                notifyCancelAndFinish(TokenEventCancelReason.UNKNOWN_HOST)
            }
        }
    }

    fun issueAccessToken(uri: Uri) {
        // With no code parameter nothing is requested and the activity stays as it is. Otherwise
        // the listener shows progress during the request and reports success, cancel or failure
        // before finishing.
        uri.getQueryParameter(PARAMETER_CODE)?.let { code ->
            val tokenService = ServiceLocator.provideTokenService(applicationContext)
            tokenService.issueAccessToken(code, object : TokenEventListener {
                override fun onStartPublishToken() {
                    showProgress()
                }

                override fun onCompleteLogin(accessToken: String) {
                    dismissProgress()
                    AuthActivityObserver.notifySuccess(accessToken)
                    finishCompletely()
                }

                override fun onCancelLogin(reason: TokenEventCancelReason) {
                    dismissProgress()
                    notifyCancelAndFinish(reason)
                }

                override fun onFailedLogin(error: HttpError) {
                    dismissProgress()
                    AuthActivityObserver.notifyFailure(error)
                    finishCompletely()
                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes without sending any result to AuthActivityObserver.
        finishCompletely()
        return super.onSupportNavigateUp()
    }

    private fun launchCustomTabs(packageName: String, url: String) {
        if (authenticationType == null) {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL)
            return
        }
        // A repeated call without a new intent ends the activity instead of reopening the tab.
        // After onNewIntent the tab may open again for a continued page.
        if (customTabOpened && !calledOnNewIntent) {
            finishCompletely()
            return
        }

        // Only the toolbar colour is customised. It uses the night or day value from colorStyle
        // according to the current mode, and nothing is set when that value is absent.
        val customTabsBuilder = CustomTabsIntent.Builder().apply {
            if (this@AuthActivity.isNightMode()) {
                config.colorStyle?.night?.let {
                    setToolbarColor(it.toInt())
                }
            } else {
                config.colorStyle?.day?.let {
                    setToolbarColor(it.toInt())
                }
            }
        }

        val customTabsIntent = customTabsBuilder.build().apply {
            // Pins the tab to the package chosen by CustomTabsResolver; launchUrl then sets the
            // data URI again.
            intent.data = Uri.parse(url)
            intent.setPackage(packageName)
        }
        customTabOpened = true
        customTabsIntent.launchUrl(
            this,
            Uri.parse(url)
        )
    }

    private fun launchBrowser(url: String) {
        if (authenticationType == null) {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL)
            return
        }
        if (browserOpened && !calledOnNewIntent) {
            finishCompletely()
            return
        }
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        ).apply {
            // NO_HISTORY keeps the browser activity off the back stack once the user leaves it.
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        try {
            // Set before starting the browser, so it is already true if the fallback to the
            // WebView runs.
            browserOpened = true
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            launchWebViewFirst(url)
        }
    }

    private fun cancelByUser() {
        notifyCancelAndFinish(TokenEventCancelReason.USER_OPERATION)
    }

    /**
     * 初回 WebView 呼び出しまで行う
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun launchWebViewFirst(url: String) {
        if (authenticationType == null) {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL)
            return
        }
        // Cookies are renewed once, before the first WebView load. Continued pages from
        // continuesLogin call launchWebView directly and skip this.
        ServiceLocator.provideCookieService(applicationContext)
            .renewalCookie()

        launchWebView(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun launchWebView(path: String) {
        // Stops repeated resumes from reloading a page that is already showing. A call that
        // follows onNewIntent may still load a new page.
        if (webView.visibility == View.VISIBLE && !calledOnNewIntent) {
            return
        }
        webView.visibility = View.VISIBLE

        // Night colours for the toolbar and its navigation icon apply only from Android Q. Older
        // versions always use the day colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isNightMode()) {
                config.colorStyle?.night?.let {
                    toolbar.setBackgroundColor(it.toInt())
                }
                config.colorStyle?.nightIcon?.let {
                    toolbar.setNavigationIconTint(it.toInt())
                }
            } else {
                config.colorStyle?.day?.let {
                    toolbar.setBackgroundColor(it.toInt())
                }
                config.colorStyle?.dayIcon?.let {
                    toolbar.setNavigationIconTint(it.toInt())
                }
            }
        } else {
            config.colorStyle?.day?.let {
                toolbar.setBackgroundColor(it.toInt())
            }
            config.colorStyle?.dayIcon?.let {
                toolbar.setNavigationIconTint(it.toInt())
            }
        }

        val webViewClient = AuthWebViewClient(
            this,
            config,
            object : AuthWebViewListener {
                // With a registered observer, the token is delivered directly. With none, the flow
                // began from a deep link, so the resume-login activity is started with
                // KEY_COMPLETE_CONTINUES_LOGIN and this activity closes without removing its task.
                override fun onCompleteLogin(accessToken: String) {
                    if (AuthActivityObserver.hasObserver()) {
                        AuthActivityObserver.notifySuccess(accessToken)
                        finishCompletely()
                    } else {
                        // リダイレクトの場合
                        val newIntent = Intent().apply {
                            component = ComponentName(config.appPackageName, config.resumeLoginClassName)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            putExtra(DMMAuthSDK.KEY_COMPLETE_CONTINUES_LOGIN, true)
                        }
                        startActivity(newIntent)
                        supportActionBar?.hide()
                        webView.visibility = View.GONE
                        finish()
                    }
                }

                override fun onFailedLogin(error: HttpError) {
                    AuthActivityObserver.notifyFailure(error)
                    finishCompletely()
                }

                override fun onCancelLogin(reason: TokenEventCancelReason) {
                    notifyCancelAndFinish(reason)
                }

                override fun onWebViewLoadStart(url: String?) {
                    // NO-OP
                }

                override fun onWebViewLoadSuccess(url: String?) {
                    // NO-OP
                }

                override fun onWebViewLoadFail(errorCode: Int, description: String, failingUrl: String) {
                    // NO-OP
                }

                override fun onStartPublishToken() {
                    // NO-OP
                }
            }
        )
        val webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The progress bar is hidden only at 100 and shown for any other value, so each
                // new load brings it back.
                if (newProgress == PROGRESS_COMPLETE) {
                    dismissProgress()
                } else {
                    showProgress()
                }
            }
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        val settings = webView.settings
        // The sign-in pages are loaded with JavaScript enabled.
        settings.javaScriptEnabled = true
        webView.loadUrl(path)
    }

    private fun matchLogin(url: String): Boolean {
        // Matches http or https, any number of dev- or stg- host prefixes, and the password-login
        // path. That path must be followed by '=' or '?' plus anything, or by the end of the URL.
        val patterns = """
            ^(https?)://(dev-|stg-)*accounts\.sso-provider\.example/app/service/login/password(=.*|\?.*|$)$
            """.trimIndent().toRegex()
        return url.matches(patterns)
    }

    private fun continuesLogin(uri: Uri) {
        // The flag is read from the decoded query as a whole, so it also counts when nested inside
        // the path value.
        if (isSkipAutoLogin(uri)) {
            // 自動ログインをスキップする場合は Cookie ストアを初期化・再取得する
            ServiceLocator.provideCookieService(applicationContext).renewalCookie()
        }

        val path = uri.getQueryParameter(PARAMETER_PATH)
        if (path == null) {
            notifyCancelAndFinish(TokenEventCancelReason.NO_REDIRECT_PATH)
            return
        }
        // Only a page on the sign-in hosts opens, rebuilt as https on its bare host, so the path
        // cannot change the scheme or the host.
        val target = Uri.parse(path)
        if (target.host?.matches(CONTINUE_HOST_PATTERN.toRegex()) != true) {
            notifyCancelAndFinish(TokenEventCancelReason.UNKNOWN_HOST)
            return
        }
        val url = target.buildUpon().scheme("https").encodedAuthority(target.host).build().toString()
        if (matchLogin(url)) {
            launchWebView(url)
            launchWebType = LaunchWebType.WEB_VIEW
        } else {
            // A login page always opens in the WebView. Any other page reuses the first launch
            // target, so that session cookies stay in the same place.
            when (launchWebType) {
                LaunchWebType.NONE, LaunchWebType.WEB_VIEW -> {
                    launchWebView(url)
                    launchWebType = LaunchWebType.WEB_VIEW
                }
                LaunchWebType.BROWSER -> {
                    launchBrowser(url)
                }
                LaunchWebType.CUSTOM_TABS -> {
                    // If no Custom Tabs browser is found now, nothing is opened and the activity
                    // stays as it is.
                    CustomTabsResolver.findSupportedCustomTabsBrowser(packageManager)?.let {
                        launchCustomTabs(it.activityInfo.packageName, url)
                    }
                }
            }
        }
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun dismissProgress() {
        progress.visibility = View.GONE
    }

    private fun isSkipAutoLogin(uri: Uri) =
        Uri.parse(Uri.decode(uri.query ?: "")).getQueryParameter(PARAMETER_AUTO_LOGIN).toBoolean()

    private fun finishCompletely() {
        // finishAndRemoveTask needs API 21, so older versions only finish this activity.
        if (SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        } else {
            finishAndRemoveTask()
        }
    }

    private fun notifyCancelAndFinish(reason: TokenEventCancelReason) {
        // Observers get the reason before the activity finishes.
        AuthActivityObserver.notifyCancel(reason)
        finishCompletely()
    }

    internal enum class LaunchWebType {
        NONE, CUSTOM_TABS, BROWSER, WEB_VIEW
    }

    companion object {
        internal const val KEY_AUTHENTICATION_REQUEST = "authentication_request"
        internal const val KEY_FORCE_LAUNCH_WEB_VIEW = "force_launch_web_view"

        private const val PROGRESS_COMPLETE = 100
        /**
         * Deep-link host that carries a further page to open in its path parameter, as opposed to
         * the authorization redirect host.
         */
        private const val URI_HOST_CONTINUE = "authsdk-continue"
        private const val PARAMETER_CODE = "code"
        private const val PARAMETER_PATH = "path"
        private const val PARAMETER_AUTO_LOGIN = "skip_auto_login"
        /**
         * Anchored at both ends. It allows any run of dev- or stg- prefixes before "accounts." and
         * then exactly one of a fixed set of domains.
         */
        private const val CONTINUE_HOST_PATTERN = "^(dev-|stg-)*accounts\\.(sso-provider\\.example|portal-general\\.example|portal-main\\.example|dmm\\.com|dmm\\.co\\.jp|galratix\\.com)$"
    }
}

fun generateUrl(type: AuthenticationType, isGeneral: Boolean, isNightMode: Boolean): String {
    // isGeneral selects between two sign-in hosts. The type selects the login or sign-up path,
    // with the client ID inserted as the string is built.
    val urlBase = if (isGeneral) "https://accounts.portal-general.example" else "https://accounts.portal-main.example"
    val clientID = ConfigService.config.clientID
    val urlSuffix = when (type) {
        AuthenticationType.LOGIN -> "/app/service/login/password?response_type=code&client_id=$clientID"
        AuthenticationType.REGISTER -> "/app/welcome/signup/email?client_id=$clientID"
    }
    val config = ConfigService.config
    val webPageOptionList = config
        .webPageOptionList
        .toMutableList<WebOption>()
        .apply {
            // The configured options are copied into a mutable list, so adding the dark-mode
            // option leaves the config's own list unchanged.
            if (config.colorStyle?.webColorScheme?.isDarkMode(isNightMode) == true) {
                add(WebPageOptionInternal.DARK_MODE)
            }
        }

    val builder = Uri.parse("$urlBase$urlSuffix").buildUpon()

    // Each option becomes an encoded query parameter after those already in the suffix. For
    // example, LOGIN with client ID abc and one option k=v gives
    // .../login/password?response_type=code&client_id=abc&k=v.
    webPageOptionList.forEach {
        builder.appendQueryParameter(it.key, it.value)
    }

    return builder.build().toString()
}
