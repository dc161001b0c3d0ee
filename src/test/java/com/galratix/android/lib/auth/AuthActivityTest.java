/*
 * Runs the sign-in screen under Robolectric against a local platform server. launch builds the
 * intent the SDK starts and replays it as a resumed activity. Each test then drives the activity's
 * lifecycle and new intents to check which page opens, how a redirect becomes a token, and when
 * the listener hears a cancel. setUp starts the server and resets the process-wide config.
 * tearDown cancels the shared activity observer and then stops the server.
 */
package com.galratix.android.lib.auth;

import static com.galratix.android.lib.auth.AuthTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.galratix.android.lib.auth.listener.AuthWebViewListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.service.ConfigService;
import com.galratix.android.lib.auth.view.AuthWebView;
import com.galratix.android.lib.auth.view.AuthWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * The whole URL is compared as a string, so any change to the parameters or their order fails
     * the login tests.
     */
    private static final String LOGIN_URL = "https://accounts.portal-general.example/app/service/login/password"
            + "?response_type=code&client_id=standin-client&parts=snslogin";
    private static final String REGISTER_URL = "https://accounts.portal-general.example/app/welcome/signup/email"
            + "?client_id=standin-client&parts=snslogin";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Result result = new Result();
    private PlatformServer server;

    /**
     * Only the token and the cancel reason are recorded. A failure is ignored, so a failed
     * exchange shows up as await's "timed out" rather than as an error. The fields are volatile
     * because replies arrive from worker threads.
     */
    private static final class Result implements AuthenticationListener {
        volatile String accessToken;
        volatile TokenEventCancelReason cancel;

        @Override
        public void onSuccess(final String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public void onFailure(final HttpError error) {
        }

        @Override
        public void onCancel(final TokenEventCancelReason reason) {
            cancel = reason;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        AuthTestSupport.init();
    }

    @After
    public void tearDown() {
        // AuthActivityObserver.INSTANCE is one static instance used by every test, so it is
        // cancelled after each one.
        AuthActivityObserver.INSTANCE.cancel();
        server.stop();
    }

    /** Starts the sign-in screen the way the library does and returns it resumed. */
    private ActivityController<AuthActivity> launch(final boolean register) {
        final DMMAuthSDK sdk = new DMMAuthSDK(app);
        if (register) {
            sdk.launchRegisterScreen(true, result);
        } else {
            sdk.launchLoginScreen(true, result);
        }
        // The SDK starts the activity through the application. The intent is read back from the
        // shadow application, and buildActivity(...).setup() runs create, start and resume on it.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    private static Intent view(final String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void loginOpensTheBrowserAndTheRedirectIssuesTheToken() throws Exception {
        final ActivityController<AuthActivity> screen = launch(false);
        // No custom-tabs service is registered here, and the screen starts a plain ACTION_VIEW
        // intent for the login URL.
        final Intent browser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LOGIN_URL, browser.getDataString());

        // Pausing and then delivering a new intent mimics the browser returning to the app with
        // the redirect URI. The code is issued by the local server, so the token exchange that
        // follows can succeed against it.
        screen.pause().newIntent(view(AuthTestSupport.REDIRECT_URI + "?code=" + server.signIn.issueCode("user-8"))).resume();
        // The exchange completes off the main thread, so await keeps turning the looper until the
        // listener holds the token.
        await(() -> result.accessToken != null);
        // A fresh SDK object reads back the token the listener received, which shows the token was
        // stored and not only passed to the callback.
        assertEquals(new DMMAuthSDK(app).getAccessToken(), result.accessToken);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void customTabsForLoginWebViewForRegisterAndContinueLinks() {
        // A browser activity that handles http VIEW intents, plus a service answering the
        // custom-tabs action, is what makes the login launch below target that browser's package.
        final ShadowPackageManager packages = shadowOf(app.getPackageManager());
        final ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        final IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addCategory(Intent.CATEGORY_BROWSABLE);
        http.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, http);
        final ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        final ActivityController<AuthActivity> login = launch(false);
        final Intent tab = shadowOf(login.get()).getNextStartedActivity();
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(LOGIN_URL, tab.getDataString());
        login.destroy();

        // Registration loads in the in-app web view, even with the custom-tabs browser installed.
        final ActivityController<AuthActivity> register = launch(true);
        final AuthWebView webView = register.get().findViewById(R.id.auth_web_view);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(REGISTER_URL, shadowOf(webView).getLastLoadedUrl());

        final String next = "https://accounts.portal-general.example/app/next?x=1";
        // A continue link carries the next page URL-encoded in its path parameter. The screen
        // decodes it and loads it in the same web view.
        register.pause().newIntent(view("sugarconflict-a://authsdk-continue?path=" + Uri.encode(next))).resume();
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());

        // a continue link to a page off the sign-in hosts is not opened in the signed-in web view
        register.pause().newIntent(view("sugarconflict-a://authsdk-continue?path=" + Uri.encode(server.url() + "/app/next"))).resume();
        // The last loaded URL is still the previous page, and the listener receives UNKNOWN_HOST.
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertEquals(TokenEventCancelReason.UNKNOWN_HOST, result.cancel);
    }

    /** Records the page callbacks of the sign-in web view's client. */
    private static final class Pages implements AuthWebViewListener {
        /**
         * Events are kept in call order, so the test can compare the whole sequence in one
         * assertion.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onWebViewLoadStart(final String url) {
            events.add("start " + url);
        }

        @Override
        public void onWebViewLoadSuccess(final String url) {
            events.add("finish " + url);
        }

        @Override
        public void onWebViewLoadFail(final int errorCode, final String description, final String failingUrl) {
            events.add("fail " + failingUrl);
        }

        @Override
        public void onStartPublishToken() {
        }

        @Override
        public void onCompleteLogin(final String accessToken) {
        }

        @Override
        public void onCancelLogin(final TokenEventCancelReason reason) {
        }

        @Override
        public void onFailedLogin(final HttpError error) {
        }
    }

    /**
     * Only the URL and the main-frame flag vary. The other getters return fixed values that these
     * tests do not depend on.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void webViewClientReportsPageFailuresAndTheLoadsAfterThem() {
        final Pages pages = new Pages();
        // The client is built outside any activity, so its callbacks can be called in a chosen
        // order without a real page load.
        final AuthWebViewClient client = new AuthWebViewClient(app, ConfigService.INSTANCE.getConfig(), pages);
        final AuthWebView webView = new AuthWebView(app);
        final WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        final String page = "https://accounts.portal-general.example/app/";

        // an image fails on a page that loads; the page itself fails; the user reloads it
        client.onPageStarted(webView, page + "1", null);
        // The failed image is not a main-frame request, so it adds no fail event, and page 1 still
        // reports finish.
        client.onReceivedError(webView, request(page + "logo.png", false), offline);
        client.onPageFinished(webView, page + "1");
        client.onPageStarted(webView, page + "2", null);
        client.onReceivedError(webView, request(page + "2", true), offline);
        // After a main-frame failure, the onPageFinished for the same page adds no finish event.
        // The reload that follows starts and finishes normally, so the failure does not carry over
        // to the next load.
        client.onPageFinished(webView, page + "2");
        client.onPageStarted(webView, page + "2", null);
        client.onPageFinished(webView, page + "2");
        assertEquals(Arrays.asList("start " + page + "1", "finish " + page + "1", "start " + page + "2",
                "fail " + page + "2", "start " + page + "2", "finish " + page + "2"), pages.events);

        // API 22 has only the older error callback
        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 so the four-argument onReceivedError is the callback that
        // records the failure. The finally block restores the level so later tests see the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page + "3");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("fail " + page + "3", pages.events.get(pages.events.size() - 1));
    }

    @Test
    public void returnWithoutRedirectAndBackCancel() {
        // Pausing and resuming without any redirect intent, as when the user comes back from the
        // browser, cancels with USER_OPERATION.
        launch(false).pause().resume();
        assertEquals(TokenEventCancelReason.USER_OPERATION, result.cancel);

        // The field is cleared so the next assertion cannot pass on the value left by the first
        // case.
        result.cancel = null;
        final ActivityController<AuthActivity> register = launch(true);
        // On the register screen the back key also cancels with USER_OPERATION and finishes the
        // activity.
        register.get().onBackPressed();
        assertEquals(TokenEventCancelReason.USER_OPERATION, result.cancel);
        assertTrue(register.get().isFinishing());
    }
}
