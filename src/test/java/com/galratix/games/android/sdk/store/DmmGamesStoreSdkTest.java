/*
 * Tests how DmmGamesStoreSdk is built from native XML settings and from JSON bridge settings. They
 * check the endpoints, consumers, SDK version string, which marketing SDK is chosen, and the
 * marketing events that reach the ad server. One PlatformServer is started for the whole class and
 * collects usage logs and ad events, and tests poll it through await. The SDK instance lives in a
 * static field and a second createInstance keeps the first instance. So dropInstance clears that
 * field by reflection after each test, together with the web view's user-id callback, and the next
 * test's settings take effect.
 */
package com.galratix.games.android.sdk.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galratix.games.android.log.DmmGamesLogUserId;
import com.galratix.games.android.marketing.impl.AiADSdkForProductionRelease;
import com.galratix.games.android.marketing.impl.EmptyAiADSdk;
import com.galratix.games.android.sdk.endpoint.ApiEndpointRegistry;
import com.galratix.games.android.webview.DmmGamesJavascriptInterface;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.sdk.setting.json.DmmGamesSdkJsonSetting;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvanor.nijigames.sugarconflict_a.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServerArea;
import standin.MobileApiArea;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesStoreSdkTest {

    /**
     * JSON fragment with all four marketing event-id lists (firstBoot, boot, signup, spend),
     * spliced into the settings; the marketing tests empty or remove one list to get EmptyAiADSdk.
     */
    private static final String EVENT_IDS = "\"marketingEventIds\": {\"firstBoot\": [11], \"boot\": [21, 22], \"signup\": [31], \"spend\": [41, 42]}";

    private static PlatformServer platform;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        platform.stop();
    }

    /** The SDK is a process-wide singleton: each test starts without one. */
    @After
    public void dropInstance() throws Exception {
        // Without this reset a later createInstance would be ignored, as the first test shows with
        // its assertSame, and the test would run against the previous test's settings.
        final Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DmmGamesWebViewActivity.setSetUserIdCallback(null);
    }

    /** Settings as the bridge's init command carries them. */
    private static DmmGamesSdkJsonSetting json(final String members) {
        // members is appended after a comma, so it must be one or more JSON members with no
        // leading comma; json("\"developmentMode\": \"release\"") yields {"appId": ...,
        // "sdkVersion": "2.00.01", ..., "developmentMode": "release"}.
        return new Gson().fromJson("{\"appId\": \"" + MobileApiArea.APP_ID + "\", \"sdkVersion\": \"2.00.01\", \"consumerKey\": \""
                + MobileApiArea.CONSUMER_KEY + "\", \"consumerSecret\": \"" + MobileApiArea.CONSUMER_SECRET + "\", " + members + "}",
                DmmGamesSdkJsonSetting.class);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and returns the first non-null value; null
     * means "not yet", and running out throws AssertionError.
     */
    private static <T> T await(final Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static List<AdServerArea.Event> adEvents(final int count) throws InterruptedException {
        // Returns the whole recorded list once it holds at least count events, so it may contain
        // more than count.
        return await(() -> platform.adServer.events().size() >= count ? platform.adServer.events() : null);
    }

    @Test
    public void nativeSettingsCreateTheSdkAndSendTheInitLog() throws Exception {
        // Native settings come first; the JSON call that follows with release mode must not
        // replace them, which the assertSame below checks.
        DmmGamesStoreSdk.createInstance(app, R.xml.games_sdk_settings);
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        DmmGamesStoreSdk.createInstance(app, json("\"developmentMode\": \"release\""), "Unity");

        assertSame(sdk, DmmGamesStoreSdk.getInstance());
        // Sandbox mode and the sandbox consumer key and secret come from the XML resource, not
        // from the JSON settings.
        assertTrue(sdk.isSandbox());
        assertEquals(ApiEndpointRegistry.SANDBOX.newInstance().getMobileApiEndpoint(), sdk.getEndpoint().getMobileApiEndpoint());
        assertEquals("https://api.store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertEquals("sandbox-consumer-key", sdk.getConsumer().getConsumerKey());
        assertNotSame(sdk.getConsumer(), sdk.getConsumerWithoutOAuthToken());
        assertEquals("sandbox-consumer-secret", sdk.getConsumerWithoutOAuthToken().getConsumerSecret());
        assertNotNull(sdk.getExecutor());
        assertTrue(sdk.getAiADSdk() instanceof EmptyAiADSdk);
        // The version string is "<type> <version>": the native path gives NATIVE 1.2.0, while the
        // JSON path in the next test gives Unity 2.00.01.
        assertEquals("NATIVE 1.2.0", DmmGamesStoreSdk.getSdkVersion());

        final String userId = DmmGamesLogUserId.getUserIdForLog(app);
        // The init log is picked out by the log user id: each usage-log body is parsed as JSON and
        // the first whose text contains the id is taken.
        final JsonObject init = await(() -> platform.storeWebApi.usageLogs().stream()
                .map(log -> JsonParser.parseString(log.body).getAsJsonObject())
                .filter(body -> body.toString().contains(userId)).findFirst().orElse(null));
        // Compared as exact JSON text, so the order of members in sdk_info matters.
        assertEquals("{\"user_uuid\":\"" + userId + "\",\"app_id\":\"100001\",\"ver\":\"1.2.0\",\"type\":\"NATIVE\",\"is_sandbox\":true,\"environment\":\"PRODUCTION\"}",
                init.get("sdk_info").toString());
    }

    @Test
    public void jsonSettingsCreateTheSdkForTheBridge() {
        // The stg environment changes only the store web base URL; the mobile API endpoint stays
        // the production one.
        DmmGamesStoreSdk.createInstance(app, json("\"developmentMode\": \"release\", \"environment\": \"stg\", " + EVENT_IDS), "Unity");
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

        assertEquals(ApiEndpointRegistry.PRODUCTION.newInstance().getMobileApiEndpoint(), sdk.getEndpoint().getMobileApiEndpoint());
        assertEquals("https://api.stg-store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertTrue(sdk.getAiADSdk() instanceof AiADSdkForProductionRelease);
        assertEquals("Unity 2.00.01", DmmGamesStoreSdk.getSdkVersion());
    }

    @Test
    public void marketingSdkOnlyOutsideSandboxAndWithAllFourEventIdLists() throws Exception {
        // Four settings that should each give EmptyAiADSdk: sandbox with all lists, release with
        // an empty spend list, release without signup, and release with no event ids at all.
        final String[] settings = {
                "\"developmentMode\": \"sandbox\", " + EVENT_IDS,
                "\"developmentMode\": \"release\", " + EVENT_IDS.replace("\"spend\": [41, 42]", "\"spend\": []"),
                "\"developmentMode\": \"release\", " + EVENT_IDS.replace(", \"signup\": [31]", ""),
                "\"developmentMode\": \"release\", \"environment\": \"dev\""};
        for (final String members : settings) {
            DmmGamesStoreSdk.createInstance(app, json(members), "Unity");
            assertTrue(members, DmmGamesStoreSdk.getInstance().getAiADSdk() instanceof EmptyAiADSdk);
            // Called directly so the next createInstance in the loop builds a fresh instance from
            // the next settings.
            dropInstance();
        }
        // The base URL follows the last createInstance, whose settings use the dev environment.
        assertEquals("https://api.dev-store.games.example", StoreWebApiEndpoint.getBaseUrl());
    }

    @Test
    public void marketingEventsReachTheAdServerThroughTasks() throws Exception {
        DmmGamesStoreSdk.createInstance(app, json("\"developmentMode\": \"release\", " + EVENT_IDS), "Unity");
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

        // The first boot sends /boot with the firstBoot ids [11] and opens an ACTION_VIEW sync
        // URL; everything from the first & on is stripped before comparing.
        sdk.getAiADSdk().boot(app);
        adEvents(1);
        final Intent sync = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, sync.getAction());
        assertEquals(platform.url() + "/api/app/sync?package=" + app.getPackageName(), sync.getDataString().replaceAll("&.*", ""));
        // A later boot goes to /multi_boot with the boot ids [21,22].
        sdk.getAiADSdk().boot(app);
        adEvents(2);

        final Intent page = new Intent(app, DmmGamesWebViewActivity.class);
        page.putExtra("bundlePageUrl", platform.url() + "/app/100001/profile");
        page.putExtra("bundleDevelopmentMode", "SERVICE");
        final DmmGamesWebViewActivity activity = Robolectric.buildActivity(DmmGamesWebViewActivity.class, page).setup().get();
        final WebView webView = activity.findViewById(com.galratix.games.android.webview.R.id.web_view);
        ((DmmGamesJavascriptInterface) shadowOf(webView).getJavascriptInterface("dmm")).execute("setUserId", "{\"user_id\":\"4711\"}");
        shadowOf(Looper.getMainLooper()).idle();
        adEvents(3);

        // The expected list below has no entry for the 1.0 spend; the 120.0 spend appears once for
        // each spend id, 41 and 42.
        sdk.sendSpendEvent(1.0);
        sdk.setUserId("4711");
        sdk.sendSpendEvent(120.0);
        // Each event is reduced to "path ids member amount"; the /boot and /multi_boot paths carry
        // event_ids, the others event_id, and missing members print as null.
        final List<String> events = adEvents(5).stream().map(event -> event.path + " " + event.body.get(event.path.endsWith("boot") ? "event_ids" : "event_id")
                + " " + event.body.get("member_id") + " " + event.body.get("amount")).collect(Collectors.toList());
        assertEquals(List.of("/boot [11] null null", "/multi_boot [21,22] null null", "/signup 31 \"4711\" null",
                "/spend 41 \"4711\" 120.0", "/spend 42 \"4711\" 120.0"), events);
    }
}
