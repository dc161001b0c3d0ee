/*
 * Tests DmmGamesWebViewActivity as driven by its intent extras. They cover the title, the cookies
 * set in service and sandbox mode, the through-URL rewrite and app headers, the close and
 * setUserId commands sent over the "dmm" JavaScript interface, and the load-timeout error page.
 * They also cover the close button and commands ignored while a page from another host is shown.
 * open() fills the extras with fixed ids, a title and a timeout, and pageSends calls the interface
 * as the page's script would. The static setUserId callback is cleared after each test.
 */
package com.galratix.games.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesWebViewActivityTest {

    /**
     * The query x=1 makes the percent-encoding in the through URL visible.
     */
    private static final String PAGE = "https://www.galratix.com/app/page?x=1";

    private DmmGamesWebViewActivity open(final String mode, final long timeoutMillis) {
        return open(mode, timeoutMillis, PAGE);
    }

    private DmmGamesWebViewActivity open(final String mode, final long timeoutMillis, final String page) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), DmmGamesWebViewActivity.class);
        intent.putExtra("bundlePageUrl", page);
        intent.putExtra("bundleDevelopmentMode", mode);
        intent.putExtra("bundleUniqueId", "uid-7");
        intent.putExtra("bundleSecureId", "sec-9");
        intent.putExtra("bundlePageTitle", "Profile");
        // Most tests pass 0; the timeout test passes 5000.
        intent.putExtra("bundleTimeoutMillis", timeoutMillis);
        return Robolectric.buildActivity(DmmGamesWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(final Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** The page's own call: dmm.execute(command, JSON.stringify(args)). */
    private static void pageSends(final Activity activity, final String command, final String json) {
        ((DmmGamesJavascriptInterface) shadowOf(webView(activity)).getJavascriptInterface("dmm")).execute(command, json);
    }

    @After
    public void clearCallback() {
        DmmGamesWebViewActivity.setSetUserIdCallback(null);
    }

    @Test
    public void servicePageShowsTitleSetsCookiesLoadsThroughUrlWithHeadersAndClosesOk() {
        final DmmGamesWebViewActivity activity = open("SERVICE", 0);
        assertEquals("Profile", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        final String cookies = CookieManager.getInstance().getCookie("https://galratix.com");
        // Service mode sets dmm_app_uid from the unique id and secid from the secure id.
        assertTrue(cookies, cookies.contains("dmm_app_uid=uid-7") && cookies.contains("secid=sec-9"));

        final ShadowWebView web = shadowOf(webView(activity));
        // In service mode the page is loaded through /my/-/through/?path= with the whole page URL
        // percent-encoded, and with the SMARTPHONE_APP and NATIVE_APP_TYPE headers.
        assertEquals("https://www.galratix.com/my/-/through/?path=https%3A%2F%2Fwww.galratix.com%2Fapp%2Fpage%3Fx%3D1",
                web.getLastLoadedUrl());
        assertEquals("DMM-APP", web.getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));
        assertTrue(web.getLastAdditionalHttpHeaders().get("NATIVE_APP_TYPE").startsWith("DMMSDK "));

        // A link to a portal host is taken over (true) and loaded again with the same headers.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView(activity), "https://www.galratix.com/next"));
        assertEquals("https://www.galratix.com/next", web.getLastLoadedUrl());
        assertEquals("DMM-APP", web.getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));

        // response_code ok finishes with RESULT_OK and copies the JSON members into the result
        // intent as string extras.
        pageSends(activity, "close", "{\"response_code\":\"ok\",\"order_id\":\"A-1\"}");
        final ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("A-1", shadow.getResultIntent().getStringExtra("order_id"));
        assertEquals("ok", shadow.getResultIntent().getStringExtra("response_code"));
    }

    @Test
    public void sandboxPageKeepsItsUrlAndSetsTheSandboxCookie() {
        final DmmGamesWebViewActivity activity = open("SANDBOX", 0);
        // Sandbox mode loads the page unchanged, sets DVAL to the secure id and sets no uid
        // cookie.
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        final String cookies = CookieManager.getInstance().getCookie("galratix.com");
        assertTrue(cookies, cookies.contains("DVAL=sec-9") && !cookies.contains("dmm_app_uid"));
    }

    @Test
    public void closeCommandChoosesTheResultByResponseCodeOrExitCode() {
        final DmmGamesWebViewActivity cancelled = open("SERVICE", 0);
        // response_code cancel gives RESULT_CANCELED, and the other members still reach the result
        // intent.
        pageSends(cancelled, "close", "{\"response_code\":\"cancel\",\"reason\":\"user\"}");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("user", shadowOf(cancelled).getResultIntent().getStringExtra("reason"));

        // Without response_code, exit_code decides: 0 gives -1 (RESULT_OK), while 2 and a
        // non-number both give 0 (RESULT_CANCELED).
        final String[][] exits = {{"0", "-1"}, {"2", "0"}, {"\"broken\"", "0"}};
        for (final String[] exit : exits) {
            final DmmGamesWebViewActivity activity = open("SERVICE", 0);
            pageSends(activity, "close", "{\"exit_code\":" + exit[0] + "}");
            assertTrue(exit[0], activity.isFinishing());
            assertEquals(exit[0], Integer.parseInt(exit[1]), shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void setUserIdReachesTheCallbackOnceAndClearsTheHistory() {
        final List<String> ids = new ArrayList<>();
        DmmGamesWebViewActivity.setSetUserIdCallback(ids::add);
        final DmmGamesWebViewActivity activity = open("SERVICE", 0);

        // The empty id is skipped, 4711 reaches the callback, and the later 4712 does not; the
        // history is cleared and the page stays open.
        pageSends(activity, "setUserId", "{\"user_id\":\"\"}");
        pageSends(activity, "setUserId", "{\"user_id\":\"4711\"}");
        pageSends(activity, "setUserId", "{\"user_id\":\"4712\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("4711"), ids);
        assertTrue(shadowOf(webView(activity)).wasClearHistoryCalled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageThatDoesNotFinishInTimeShowsTheErrorPageAndReloadHidesIt() {
        final DmmGamesWebViewActivity activity = open("SERVICE", 5000);
        final WebView web = webView(activity);
        final View errorPage = activity.findViewById(R.id.web_view_error_page);
        assertEquals(View.GONE, errorPage.getVisibility());

        // A page that starts and finishes does not show the error page, even after the full 5000
        // ms.
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, errorPage.getVisibility());

        // A page that only starts shows the error page at exactly 5000 ms, not at 4999.
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(View.GONE, errorPage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals("Timeout", ((TextView) activity.findViewById(R.id.web_view_error_title)).getText().toString());
        assertEquals(activity.getString(R.string.web_view_error_message_timeout),
                ((TextView) activity.findViewById(R.id.web_view_error_message)).getText().toString());

        // Reload hides the error page and reloads the WebView exactly once.
        activity.findViewById(R.id.web_view_error_button_reload).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void closeButtonCancels() {
        final DmmGamesWebViewActivity activity = open("SERVICE", 0);
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void onlyThePortalsOwnHostsGetTheThroughUrl() {
        final String other = "https://www.notgalratix.com/page";
        // A host outside the portal domains is loaded as is, while the other portal domain is
        // rewritten to that domain's own www through URL.
        assertEquals(other, shadowOf(webView(open("SERVICE", 0, other))).getLastLoadedUrl());
        assertEquals("https://www.dmm.co.jp/my/-/through/?path=https%3A%2F%2Fgame.dmm.co.jp%2Fa",
                shadowOf(webView(open("SERVICE", 0, "https://game.dmm.co.jp/a"))).getLastLoadedUrl());
    }

    @Test
    public void aPageLinkedFromElsewhereCannotSendCommands() {
        final List<String> ids = new ArrayList<>();
        DmmGamesWebViewActivity.setSetUserIdCallback(ids::add);
        final DmmGamesWebViewActivity activity = open("SERVICE", 0);
        final WebView web = webView(activity);
        final String elsewhere = "https://shop.example.net/offer";
        // While a page from another host is loading, setUserId and close are both ignored; once a
        // portal page starts again, close works and gives RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere);
        shadowOf(web).getWebViewClient().onPageStarted(web, elsewhere, null);
        pageSends(activity, "setUserId", "{\"user_id\":\"4711\"}");
        pageSends(activity, "close", "{\"response_code\":\"ok\"}");
        assertTrue(ids.isEmpty());
        assertFalse(activity.isFinishing());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.galratix.com/done", null);
        pageSends(activity, "close", "{\"response_code\":\"ok\"}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
