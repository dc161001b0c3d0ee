/*
 * Shows one web page in a WebView, with a title bar, close button, progress bar and timeout error
 * page. onCreate reads the intent extras, sets cookies through a manager chosen by the development
 * mode, and appends auth parameters with the factory's generator. It then loads the URL with
 * custom headers. Pages call back through a JavaScript bridge named "dmm", whose "close" and
 * "setUserId" commands act only while pageUrl, updated on each page start, is on the opened host
 * or a portal host. The result of a close command goes back to the caller through setResult and
 * finish.
 */
package com.galratix.games.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratix.games.android.webview.cookie.base.DmmGamesAndroidWebViewCookieManager;
import com.galratix.games.android.webview.cookie.factory.DmmGamesAndroidWebViewCookieFactory;
import com.galratix.games.android.webview.impl.DmmGamesServiceAuthUrlGenerator;
import com.galratix.games.log.Log;
import com.galratix.games.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebViewウィンドウ。
 */
public class DmmGamesWebViewActivity extends Activity {
    /**
     * タイトル（設定用）。
     */
    private String title;

    /**
     * DMM_UIID（設定用）。
     */
    private String uniqueId;

    /**
     * DMM_SECUREID（設定用）。
     */
    private String secureId;

    /**
     * URL（設定用）。
     */
    private String url;

    /**
     * 開発機能のモード（設定用）。
     */
    private String developmentMode;

    /**
     * WebViewのタイムアウト値（設定用）。
     */
    private Long timeoutMillis;

    /**
     * WebView。
     */
    private WebView webView;

    /**
     * 進捗状況。
     */
    private ProgressBar progressBar;

    /**
     * JavaScript実行クラス。
     */
    private DmmGamesJavascriptInterface javascriptInterface = new DmmGamesJavascriptInterface();

    /**
     * Cookieマネージャ。
     */
    private DmmGamesAndroidWebViewCookieManager cookieManager;

    /**
     * WebViewタイムアウト用のハンドラ。
     */
    private Handler timeoutHandler;

    /**
     * WebViewタイムアウトしたかどうか。
     */
    private boolean timeout = false;

    /**
     * The host of the page that the activity was asked to open; its pages may send commands too.
     */
    private String openedHost;

    /**
     * The page now loading or shown, which the page's commands are checked against.
     */
    private volatile String pageUrl;

    /**
     * カスタムヘッダ（アプリ種別）
     */
    public static final String CUSTOM_HEADER_KEY = "NATIVE_APP_TYPE";

    /**
     * カスタムヘッダ情報(SmartPhoneApp).self
     */
    public static final String CUSTOM_HEADER_SP_KEY = "SMARTPHONE_APP";

    /**
     * カスタムヘッダ情報(SmartPhoneApp)value
     */
    public static final String CUSTOM_HEADER_SP_VALUE = "DMM-APP";

    /**
     * WebViewに対するIntentトランザクション用。
     */
    public static final String BUNDLE_KEY_PAGE_TITLE = "bundlePageTitle";
    /**
     * getBundleInfo reads the title, ids, URL, development mode and a long timeout from these
     * extras.
     */
    public static final String BUNDLE_KEY_UNIQUE_ID = "bundleUniqueId";
    public static final String BUNDLE_KEY_SECURE_ID = "bundleSecureId";
    public static final String BUNDLE_KEY_PAGE_URL = "bundlePageUrl";
    public static final String BUNDLE_KEY_DEVELOPMENT_MODE = "bundleDevelopmentMode";
    public static final String BUNDLE_KEY_TIMEOUT_MILLIS = "bundleTimeoutMillis";

    /**
     * WebViewエラー画面。
     */
    private final View.OnClickListener reloadButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //WebView終了処理
            if (webView == null) {
                // Nothing can be reloaded before onCreate has found the WebView.
                return;
            }

            //エラー画面消去、再ロード
            findViewById(R.id.web_view_error_page).setVisibility(View.GONE);
            try {
                // Any exception from clearView is only printed, so the reload below still runs.
                webView.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.reload();
        }
    };

    /**
     * SetUserIdコールバック。
     */
    private static volatile DmmGamesSetUserIdCallback setUserIdCallback = null;

    /**
     * コールバック呼び出し。
     *
     * @param userId ユーザID
     */
    private static synchronized void callSetUserIdCallback(final String userId) {
        if (setUserIdCallback == null) {
            return;
        }

        // The callback fires at most once per registration, because it is cleared right after use.
        // Both methods are synchronized on the class, so a new registration cannot interleave with
        // a call.
        setUserIdCallback.onSetUserId(userId);
        setUserIdCallback = null;
    }

    /**
     * SetUserIdコールバック設定。
     * @param callback SetUserIdコールバック
     */
    public static synchronized void setSetUserIdCallback(final DmmGamesSetUserIdCallback callback) {
        // The field is static, so a registration outlives any one activity instance; passing null
        // unregisters it.
        setUserIdCallback = callback;
    }

    @SuppressLint({"SetJavaScriptEnabled", "setJavaScriptCanOpenWindowsAutomatically"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The extras must be read first, because setTitle, the cookie setup and the load all use
        // the fields it fills.
        getBundleInfo(getIntent());

        setContentView(R.layout.activity_webview);

        setTitle(title);

        // The handler is bound to the main looper, so timeout runnables touch the views on the UI
        // thread.
        timeoutHandler = new Handler(Looper.getMainLooper());

        // 閉じるボタン
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing by hand reports RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        //再読み込みボタン
        findViewById(R.id.web_view_error_button_reload).setOnClickListener(reloadButtonClick);

        // ページ表示
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(newWebViewClient());
        webView.setWebChromeClient(newWebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
        webView.setVerticalScrollbarOverlay(true);
        // Pages reach the bridge as a JavaScript object named dmm. Its command map is filled just
        // below, keyed by command name.
        webView.addJavascriptInterface(javascriptInterface, "dmm");
        javascriptInterface.getCommandMap().put("close", new DmmGamesJavascriptInterfaceCommand() {
            @Override
            public void execute(final String command, final Map<String, Object> args) {
                // Commands from pages off the opened host and the portal hosts are ignored. The
                // check uses the URL that onPageStarted last recorded.
                if (!isTrustedPage()) {
                    return;
                }
                onCloseCommand(args);
            }
        });
        javascriptInterface.getCommandMap().put("setUserId", new DmmGamesJavascriptInterfaceCommand() {
            @Override
            public void execute(final String command, final Map<String, Object> args) {
                if (!isTrustedPage()) {
                    return;
                }
                // user_id may arrive as any object. It is used as text only when its toString is
                // non-empty, so a missing or empty value skips the callback.
                Object userIdObject = args.get("user_id");

                String userId = null;
                if ((userIdObject != null) && !StringUtil.isEmpty(userIdObject.toString())) {
                    userId = userIdObject.toString();
                }

                if (userId != null) {
                    callSetUserIdCallback(userId);
                }

                // The clearing is posted with runOnUiThread because WebView methods must be called
                // on the UI thread. History and cache are cleared even when no user id was given.
                final WebView view = webView;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (view != null) {
                            try {
                                view.clearHistory();
                                view.clearCache(true);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        //プログレスバー
        progressBar = findViewById(R.id.title_progress);
        Button reloadButton = findViewById(R.id.web_view_error_button_reload);
        // setOnClickListener keeps only the last listener set, so this listener is the one in
        // effect for the reload button.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //エラー画面消去、再ロード
                findViewById(R.id.web_view_error_page).setVisibility(View.GONE);

                //WebView再スタート
                try {
                    webView.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.reload();
            }
        });

        // Cookie をセット
        if (savedInstanceState != null) {
            // After recreation this restores the WebView's back/forward history; the fresh load
            // below still runs afterwards.
            webView.restoreState(savedInstanceState);
        }
        // Cookies are set before the first load, so that request can carry the unique and secure
        // ids.
        cookieManager = DmmGamesAndroidWebViewCookieFactory.getCookieManager(developmentMode);
        cookieManager.setCookie(getApplicationContext(), uniqueId, secureId);

        // The host is taken from the caller's URL before auth parameters are appended. A null URL
        // leaves openedHost null, so then only portal hosts pass isTrustedPage.
        openedHost = (url == null) ? null : Uri.parse(url).getHost();

        // URLに認証用GETパラメータを付加する
        DmmGamesAuthUrlGenerator generator = DmmGamesAuthUrlGeneratorFactory.valueFrom(
                developmentMode).createInstance();
        // createInstance returns null when reflection fails; the URL is then loaded without auth
        // parameters.
        if (generator != null) {
            url = generator.generateAuthUrl(url);
        }

        // ページ読み込み
        pageUrl = url;
        // pageUrl is seeded here so that commands sent before onPageStarted fires are checked
        // against the requested page.
        webView.loadUrl(url, getCustomHeader());
    }

    protected DmmGamesJavascriptInterface getJavascriptInterface() {
        return javascriptInterface;
    }

    /**
     * 閉じるコマンド手段
     *
     * @param args 返す値
     */
    @SuppressWarnings("deprecation")
    private void onCloseCommand(final Map<String, Object> args) {
        Intent intent = new Intent();
        for (Map.Entry<String, Object> e : args.entrySet()) {
            // Each argument is copied into the result intent as a string extra, for example
            // {response_code: "ok"} gives the extra response_code = "ok".
            intent.putExtra(e.getKey(), e.getValue().toString());
            Log.debug().println(e.getKey() + " -> " + e.getValue() + "[" + e.getValue().getClass() + "]");
        }

        // response_code takes precedence over exit_code. An unknown response_code, or neither key,
        // leaves the result unset, and finish still runs.
        if (args.containsKey("response_code")) {
            String respCode = args.get("response_code").toString();
            switch (respCode) {
                case "cancel":
                case "ng":
                case "error":
                    setResult(Activity.RESULT_CANCELED, intent);
                    break;

                case "ok":
                    setResult(Activity.RESULT_OK, intent);
                    break;

                default:
                    break;
            }
        } else if (args.containsKey("exit_code")) {
            String exitCodeStr = args.get("exit_code").toString();
            int exitCode = -1;
            try {
                // The value is parsed as a double and then truncated, so "0" and "0.0" both give 0
                // and "1.9" gives 1. An unparsable value keeps -1, which cancels.
                exitCode = Double.valueOf(Double.parseDouble(exitCodeStr)).intValue();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (exitCode == 0) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, intent);
            }
        }

        finish();
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Subclasses can override these to supply their own clients; onCreate installs them before the
     * first load.
     */
    protected WebViewClient newWebViewClient() {
        return new DmmWebViewClient();
    }

    protected WebChromeClient newWebChromeClient() {
        return new DmmWebChromeClient();
    }

    /**
     * DMMアプリ用のWebViewClient
     */
    protected class DmmWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This runs on every page start, including redirects, so isTrustedPage checks the page
            // that is actually loading.
            pageUrl = url;
            getProgressBar().setVisibility(View.VISIBLE);

            // The flag is raised before the timer is posted. onPageFinished clears it, and the
            // runnable shows the error page only if it is still true when it fires.
            timeout = true;
            // タイムアウト処理
            if (isWebViewTimeoutEnable()) {
                // This drops any earlier page's pending timer, so only the latest start can time
                // out. With timeoutMillis 30000, the error page shows 30 s after the last start
                // unless a finish came in between.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DmmWebViewClient.this) {
                            if (timeout) {
                                //WebView終了処理
                                try {
                                    // Loading is stopped only for the activity's own web_view.
                                    if (view.getId() == R.id.web_view) {
                                        view.stopLoading();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //タイムアウトエラー画面表示
                                ((TextView) findViewById(R.id.web_view_error_title)).setText(getResources()
                                        .getString(R.string.web_view_error_title_timeout));
                                ((TextView) findViewById(R.id.web_view_error_message)).setText(getResources()
                                        .getString(R.string.web_view_error_message_timeout));
                                findViewById(R.id.web_view_error_page).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, timeoutMillis);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            Log.debug().println("DmmWebViewClient#WebView Finish");
            getProgressBar().setVisibility(View.GONE);
            // Clearing the flag neutralises the pending timer without removing it; the runnable
            // checks this flag when it runs.
            timeout = false;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                final String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error only hides the progress bar; the error page is shown only by the timeout.
            getProgressBar().setVisibility(View.GONE);

            Log.debug().println("WebView ERROR:" + errorCode + " " + description);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
                final String realm) {
            // The default handling cancels the authentication request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Each navigation the client is asked about is reloaded here with the custom headers.
            // Returning true stops the WebView from also loading it on its own.
            view.loadUrl(url, getCustomHeader());

            return true;
        }
    }

    /**
     * DMMアプリ用のWebChromeClient
     */
    protected class DmmWebChromeClient extends WebChromeClient {

        @Override
        @SuppressLint("NewApi")
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            Log.debug().println(
                    consoleMessage.sourceId() + "[" + consoleMessage.lineNumber() + "] "
                            + consoleMessage.message());
            // Returning true marks the message as handled by this client.
            return true;
        }

        @Override
        public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            Log.debug().println(sourceID + "[" + lineNumber + "] " + message);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
            // WebView reports progress from 0 to 100, which is passed straight to the bar.
            getProgressBar().setProgress(newProgress);
        }
    }

    /**
     * Activityのタイトル設定。
     *
     * @param title タイトル
     */
    private void setTitle(final String title) {
        // A null title leaves the layout's default text.
        if (title == null) {
            return;
        }

        // タイトルの設定
        TextView label = findViewById(R.id.txt_title);
        label.setText(title);
    }

    /**
     * カスタムヘッダを返します。
     *
     * @return カスタムヘッダ
     */
    private Map<String, String> getCustomHeader() {
        // NATIVE_APP_TYPE
        String androidVersion = Build.VERSION.RELEASE;
        String localeString = Locale.getDefault().toString();
        // The value is built on each call from the SDK name and version, the Android release and
        // the default locale, such as ja_JP.
        String version = String.format("DMMSDK %s %s Android %s %s", BuildConfig.SDK_NAME, BuildConfig.SDK_VERSION,
                androidVersion, localeString);

        // A new map is built on each call and is sent with the first load and with each overridden
        // navigation.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(CUSTOM_HEADER_KEY, version);

        headers.put(CUSTOM_HEADER_SP_KEY, CUSTOM_HEADER_SP_VALUE);

        return headers;
    }

    /**
     * 受け取った引数を保持します。
     *
     * @param intent Intent
     */
    private void getBundleInfo(final Intent intent) {
        if (intent == null) {
            return;
        }

        this.title = intent.getStringExtra(BUNDLE_KEY_PAGE_TITLE);
        this.uniqueId = intent.getStringExtra(BUNDLE_KEY_UNIQUE_ID);
        this.secureId = intent.getStringExtra(BUNDLE_KEY_SECURE_ID);
        this.url = intent.getStringExtra(BUNDLE_KEY_PAGE_URL);
        this.developmentMode = intent.getStringExtra(BUNDLE_KEY_DEVELOPMENT_MODE);
        // The timeout is -1 when the extra is absent, which isWebViewTimeoutEnable treats as
        // disabled.
        this.timeoutMillis = intent.getLongExtra(BUNDLE_KEY_TIMEOUT_MILLIS, -1);
    }

    private boolean isWebViewTimeoutEnable() {
        // Zero or a negative value disables the timeout.
        return timeoutMillis > 0;
    }

    /**
     * Whether the page now shown is on the host the activity opened or on one of the portal's
     * domains; a page elsewhere (reached by a link or redirect) may not send commands.
     */
    private boolean isTrustedPage() {
        // A URL with no host, such as about:blank, yields null here, and commands are then denied.
        final String host = (pageUrl == null) ? null : Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        // The opened host must match exactly and case-sensitively; otherwise the host must pass
        // the portal host check.
        return host.equals(openedHost) || DmmGamesServiceAuthUrlGenerator.isPortalHost(host);
    }

    @Override
    protected void onDestroy() {
        // A pending timeout would otherwise run on the destroyed activity's views.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
