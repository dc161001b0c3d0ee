/*
 * Robolectric tests that send JSON command strings to DmmGamesAndroidSdkBridge.execute and check
 * both the JSON it answers at once and the callbacks it delivers later. Requests are built in
 * layers. engine() writes the gameEngine object, execute() wraps a function kind and its params,
 * and sdk() and openSocial() fill those params. Commands that finish later start the relay
 * DmmGamesStoreSdkBridgeActivity from the game activity. The tests hand activity results to it by
 * hand and read its answer from the engine's callback; for "TestStub" that is this class's static
 * onCallback, which fills callbacks. One PlatformServer serves the whole class, and each test
 * resets the SDK singleton and callbacks; init() runs the full init flow that most tests need
 * first.
 */
package com.galratix.games.android.bridge.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.galratix.games.android.bridge.helper.error.DmmGamesAndroidBridgeGameEngineNotSupportException;
import com.galratix.games.android.bridge.helper.javascript.DmmGamesAndroidBridgeJavaScriptHelper;
import com.galratix.games.android.bridge.helper.stub.DmmGamesAndroidBridgeStubHelper;
import com.galratix.games.android.bridge.sdk.error.DmmGamesAndroidSdkBridgeNotInitializationException;
import com.galratix.games.android.bridge.sdk.error.DmmGamesAndroidSdkNotSupportException;
import com.galratix.games.android.bridge.sdk.store.DmmGamesStoreSdkBridgeActivity;
import com.galratix.games.android.bridge.sdk.store.cocoscreator.DmmGamesAndroidBridgeCocosCreatorJavaInterface;
import com.galratix.games.android.bridge.sdk.store.javascript.DmmGamesAndroidBridgeJavaScriptJavaInterface;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import com.galratix.games.android.webview.DmmGamesJavascriptInterface;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.opensocial.error.OpenSocialApiIllegalConsumerStateException;
import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvanor.nijigames.sugarconflict_a.R;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.MobileApiArea;
import standin.OpenSocialArea;
import standin.PlatformServer;

/** The game's JSON commands through the dispatcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DmmGamesAndroidSdkBridgeTest {

    /**
     * Sandbox settings shared by every init in this class; the sdkVersion here reappears in
     * getSdkVersion as "Unity 2.00.01".
     */
    private static final String SETTINGS = "{\"appId\":\"" + MobileApiArea.APP_ID + "\",\"sdkVersion\":\"2.00.01\",\"consumerKey\":\""
            + MobileApiArea.CONSUMER_KEY + "\",\"consumerSecret\":\"" + MobileApiArea.CONSUMER_SECRET + "\",\"developmentMode\":\"sandbox\"}";
    /**
     * Names this class and its onCallback method, which is how the TestStub engine reaches the
     * callbacks list.
     */
    private static final String STUB_CALLBACK = "{\"className\":\"" + DmmGamesAndroidSdkBridgeTest.class.getName() + "\",\"methodName\":\"onCallback\"}";
    /**
     * Example: engine("TestStub", STUB_CALLBACK) gives
     * {"gameEngineName":"TestStub","gameEngineParameter":{"callback":{"className":"…DmmGamesAndroidSdkBridgeTest","methodName":"onCallback"}}}.
     */
    private static final String STUB = engine("TestStub", STUB_CALLBACK);

    /** What the TestStub engine received. */
    private static final List<String> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Static and started once for the class, so tests share its state; each test works with its
     * own ids or codes.
     */
    private static PlatformServer platform;

    private Activity game;

    /**
     * Appends in delivery order; tests read entry 0 or remove(0) after init so that later indexes
     * start fresh.
     */
    public static void onCallback(final String json) {
        callbacks.add(json);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        platform.stop();
    }

    /** Each test starts before init, with a plain activity as every engine's game activity. */
    @Before
    public void startGame() throws Exception {
        // Clearing the static SDK instance makes each test start uninitialized, which the
        // isInitialized false check in badRequestsAnswerTheirErrorJson depends on.
        final Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        callbacks.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // All engine helpers point at the same plain activity, so whatever any engine starts shows
        // up on shadowOf(game).
        DmmGamesAndroidBridgeStubHelper.setCurrentActivity(game);
        DmmGamesAndroidBridgeJavaScriptHelper.setCurrentActivity(game);
        UnityPlayer.currentActivity = game;
    }

    /**
     * A null callback leaves out gameEngineParameter entirely, e.g. engine("Unreal", null) gives
     * {"gameEngineName":"Unreal"}.
     */
    private static String engine(final String name, final String callback) {
        return "{\"gameEngineName\":\"" + name + "\"" + (callback == null ? "" : ",\"gameEngineParameter\":{\"callback\":" + callback + "}") + "}";
    }

    private static JsonObject json(final String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * The envelope every request shares; sdkType is fixed to AndroidStoreSdk and the answer is
     * parsed back into an object.
     */
    private static JsonObject execute(final String engine, final String kind, final String params) {
        return json(DmmGamesAndroidSdkBridge.execute("{\"sdkType\":\"AndroidStoreSdk\",\"gameEngine\":" + engine
                + ",\"function\":{\"kind\":\"" + kind + "\",\"params\":" + params + "}}"));
    }

    /**
     * members is appended raw after sdkCommand, so it must start with a comma when not empty;
     * sdk(STUB, "init", ",\"setting\":" + SETTINGS) yields params
     * {"sdkCommand":"init","setting":{…}}.
     */
    private static JsonObject sdk(final String engine, final String command, final String members) {
        return execute(engine, "sdk", "{\"sdkCommand\":\"" + command + "\"" + members + "}");
    }

    /**
     * OpenSocial calls always go through the TestStub engine.
     */
    private static JsonObject openSocial(final String api, final String params) {
        return execute(STUB, "openSocial", "{\"apiName\":\"" + api + "\",\"params\":" + params + "}");
    }

    /**
     * Reads the exception class name the bridge puts under error.class.
     */
    private static String error(final JsonObject result) {
        return result.getAsJsonObject("error").get("class").getAsString();
    }

    /** Waits for the SDK's executor, then runs what it posted to the main thread and the timers due. */
    private static void settle(final int seconds) throws Exception {
        // getInstance must already return an SDK, so this is only usable once init has created
        // one; get() blocks until the empty task has run.
        DmmGamesStoreSdk.getInstance().getExecutor().submit(() -> { }).get();
        // The main looper is paused under Robolectric; idleFor moves its clock ahead by the given
        // seconds and runs posted tasks and delayed tasks that come due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The relay activity that the last command started from the game activity. */
    private DmmGamesStoreSdkBridgeActivity relay() {
        // setup() takes the relay to resume, where it starts its own target for a result; callers
        // read that from shadowOf(relay).
        return Robolectric.buildActivity(DmmGamesStoreSdkBridgeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Init through the relay and the init screen, whose sign-in screen answers a sandbox account. */
    private void init() throws Exception {
        // With the TestStub engine, init answers isInitializeStarted at once and starts the relay;
        // the real result comes later through the callback.
        assertTrue(sdk(STUB, "init", ",\"setting\":" + SETTINGS).get("isInitializeStarted").getAsBoolean());
        final DmmGamesStoreSdkBridgeActivity relay = relay();
        final Intent initScreen = shadowOf(relay).getNextStartedActivityForResult().intent;
        final DmmGamesStoreSdkMainActivity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class, initScreen).setup().get();
        // Four seconds lets the init screen's background work and timers run until it has started
        // its sign-in screen for a result.
        settle(4);
        // The sign-in screen is answered with a sandbox unique id and secure id, which
        // receiptAuthData later returns as open id and access token.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("sandboxUniqueId", "unique-1").putExtra("sandboxSecureId", "secure-1"));
        settle(2);
        // The init screen's result is passed to the relay by hand; the relay then sends the
        // isInitialized callback.
        shadowOf(relay).receiveResult(initScreen, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // remove(0) leaves callbacks empty, so tests that follow count their own entries from
        // index 0.
        assertTrue(json(callbacks.remove(0)).get("isInitialized").getAsBoolean());
    }

    @Test
    public void badRequestsAnswerTheirErrorJson() {
        // Each case fails at a different stage: malformed JSON, an unknown sdkType, an unknown
        // engine name, an unknown function kind, and an unknown sdk command.
        assertEquals(DmmGamesBridgeJsonFormatException.class.getName(), error(json(DmmGamesAndroidSdkBridge.execute("{sdkType:"))));
        assertEquals(DmmGamesAndroidSdkNotSupportException.class.getName(), error(json(DmmGamesAndroidSdkBridge.execute("{\"sdkType\":\"OtherSdk\"}"))));
        assertEquals(DmmGamesAndroidBridgeGameEngineNotSupportException.class.getName(), error(sdk(engine("Unreal", null), "isInit", "")));
        assertEquals(DmmGamesBridgeParameterException.class.getName(), error(execute(STUB, "purchase", "{}")));
        assertEquals(DmmGamesBridgeParameterException.class.getName(), error(sdk(STUB, "logout", "")));
        // Before init, each of these commands answers the not-initialized error with the fixed
        // message instead of running.
        for (final String command : new String[] {"ReceiptAuthData", "menu", "openPayment", "sendSpendEvent", "getDmmGamesId"}) {
            final JsonObject early = sdk(STUB, command, "");
            assertEquals(DmmGamesAndroidSdkBridgeNotInitializationException.class.getName(), error(early));
            assertEquals("Init Sdk first.", early.getAsJsonObject("error").get("message").getAsString());
        }
        assertFalse(sdk(STUB, "isInitialized", "").get("isInitialized").getAsBoolean());
    }

    @Test
    public void initWithoutCallbackStartsTheInitScreenItself() {
        // Without a callback the bridge starts the init screen straight from the game activity
        // rather than through a relay; the SDK version becomes the engine name, a space, and the
        // settings' sdkVersion.
        assertTrue(sdk(engine("Unity", null), "init", ",\"setting\":" + SETTINGS).get("isInitializeStarted").getAsBoolean());
        assertEquals(DmmGamesStoreSdkMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Unity 2.00.01", DmmGamesStoreSdk.getSdkVersion());
    }

    @Test
    public void sdkCommandsAnswerFromTheInitializedSdk() throws Exception {
        init();
        final String userId = DmmGamesStoreSdk.getInstance().getDmmGamesId();
        assertTrue(userId.matches("\\d+"));
        assertTrue(sdk(STUB, "isInitialized", "").get("isInitialized").getAsBoolean());
        // A second init on an initialized SDK does not start again; it answers
        // isAlreadyInitialized.
        assertTrue(sdk(STUB, "init", ",\"setting\":" + SETTINGS).get("isAlreadyInitialized").getAsBoolean());
        final JsonObject receipt = sdk(STUB, "receiptAuthData", "");
        assertEquals("unique-1", receipt.get("dmmOpenId").getAsString());
        assertEquals("secure-1", receipt.get("dmmAccessToken").getAsString());
        assertEquals(userId, sdk(STUB, "getDmmGamesId", "").get("dmmGamesId").getAsString());
        assertTrue(sdk(STUB, "sendSpendEvent", ",\"params\":{\"amount\":480}").get("success").getAsBoolean());

        // The settings menu opens the web view activity straight from the game activity, at a page
        // ending in /app/<APP_ID>/setting.
        assertTrue(sdk(STUB, "menu", ",\"params\":{\"menuKind\":\"settings\"}").get("isSuccess").getAsBoolean());
        final Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(DmmGamesWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("bundlePageUrl").endsWith("/app/" + MobileApiArea.APP_ID + "/setting"));
    }

    @Test
    public void openPaymentShowsTheTransactionPageAndReturnsItsCloseArguments() throws Exception {
        init();
        // One item at unitPrice 120 times quantity 3 gives 360, which the transaction URL must end
        // with as amount=360.
        final JsonObject created = openSocial("payment", "{\"guid\":\"@me\",\"selector\":\"@self\",\"appId\":\"100001\",\"payment\":"
                + "{\"message\":\"Gems\",\"paymentItems\":[{\"itemId\":\"gem\",\"itemName\":\"Gem\",\"unitPrice\":120,\"quantity\":3}]}}");
        final JsonObject payment = created.getAsJsonObject("response");
        assertTrue(payment.get("transactionUrl").getAsString().endsWith("amount=360"));
        // Reuses the whole payment response as the payment parameter, with request code 7.
        final String open = ",\"params\":{\"requestCode\":7,\"payment\":" + payment + "}";

        // Unity without a callback starts the payment page directly from the game activity,
        // keeping request code 7.
        sdk(engine("Unity", null), "openPayment", open);
        final ShadowActivity.IntentForResult direct = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(7, direct.requestCode);
        assertEquals(payment.get("transactionUrl").getAsString(), direct.intent.getStringExtra("bundlePageUrl"));

        // With a callback engine the page goes through the relay, and the immediate answer only
        // reports that the view started.
        assertTrue(sdk(STUB, "openPayment", open).get("isStartedPaymentView").getAsBoolean());
        final DmmGamesStoreSdkBridgeActivity relay = relay();
        final Intent pageIntent = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals(payment.get("transactionUrl").getAsString(), pageIntent.getStringExtra("bundlePageUrl"));
        // Calling the page's "dmm" JavaScript interface with "close" and a response finishes the
        // page with a result carrying those arguments.
        final DmmGamesWebViewActivity page = Robolectric.buildActivity(DmmGamesWebViewActivity.class, pageIntent).setup().get();
        ((DmmGamesJavascriptInterface) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("dmm"))
                .execute("close", "{\"response_code\":\"ok\",\"payment_id\":\"" + payment.get("paymentId").getAsString() + "\"}");
        // The relay turns the page's result into the callback, so the close arguments come back to
        // the game unchanged.
        shadowOf(relay).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        final JsonObject result = json(callbacks.get(0));
        assertEquals("ok", result.get("response_code").getAsString());
        assertEquals(payment.get("paymentId").getAsString(), result.get("payment_id").getAsString());
    }

    @Test
    public void eachEngineGetsAMissingPaymentResultAsACancel() throws Exception {
        init();
        // The JavaScript engine's callback is expected as a loaded URL on this WebView, as checked
        // below.
        final WebView gamePage = new WebView(game);
        new DmmGamesAndroidBridgeJavaScriptJavaInterface(gamePage);
        // One row per engine with its callback form: Unity by game object and method, the other
        // engines by class and method name.
        final String[][] engines = {
                {"Unity", "{\"gameObjectName\":\"GameSdk\",\"methodName\":\"OnSdkCallback\"}"},
                {"JavaScript", "{\"className\":\"" + DmmGamesAndroidBridgeJavaScriptJavaInterface.class.getName() + "\",\"methodName\":\"onCallback\"}"},
                {"CocosCreator", "{\"className\":\"" + DmmGamesAndroidBridgeCocosCreatorJavaInterface.class.getName() + "\",\"methodName\":\"onCallback\"}"},
                {"TestStub", STUB_CALLBACK}};
        for (final String[] engine : engines) {
            // Each relay gets RESULT_CANCELED with no data, which must reach that engine's
            // callback as {"cancel":true}.
            sdk(engine(engine[0], engine[1]), "openPayment", ",\"params\":{\"requestCode\":7,\"payment\":{\"transactionUrl\":\"" + platform.url() + "/payment/transaction\"}}");
            final DmmGamesStoreSdkBridgeActivity relay = relay();
            shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        final String cancel = "{\"cancel\":true}";
        // Unity's last sent message must name the configured game object, method and the cancel
        // JSON.
        assertArrayEquals(new String[] {"GameSdk", "OnSdkCallback", cancel}, UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
        // The JavaScript and CocosCreator engines both deliver the same onCallback script, one as
        // a WebView load and one through the Cocos bridge.
        assertEquals("javascript:DmmGamesStoreSdk.onCallback('" + cancel + "');", shadowOf(gamePage).getLastLoadedUrl());
        final List<String> scripts = CocosJavascriptJavaBridge.evaluated();
        assertEquals("javascript:DmmGamesStoreSdk.onCallback('" + cancel + "');", scripts.get(scripts.size() - 1));
        // Only the cancel entry remains, since init() already removed its own callback.
        assertEquals(List.of(cancel), callbacks);
    }

    @Test
    public void openSocialApisReturnTheirModelsWithStatusAndHeaders() throws Exception {
        init();
        final String me = DmmGamesStoreSdk.getInstance().getDmmGamesId();
        final JsonObject self = openSocial("people", "{\"guid\":\"@me\",\"selector\":\"@self\"}");
        // Each OpenSocial answer wraps the model in response, next to the HTTP status and the
        // headers, whose values are lists.
        assertEquals(200, self.get("httpStatus").getAsInt());
        assertEquals("application/json", self.getAsJsonObject("responseHeaders").getAsJsonArray("content-type").get(0).getAsString());
        assertEquals("user" + me, self.getAsJsonObject("response").getAsJsonArray("items").get(0).getAsJsonObject().get("nickname").getAsString());

        // Friends from startIndex 1 with count 5, limited to those with the app and to the
        // nickname field; the server answers 2 results, the first being id me+"3" with only id and
        // nickname.
        final JsonObject friends = openSocial("people", "{\"guid\":\"@me\",\"selector\":\"friends\",\"startIndex\":1,\"count\":5,\"fields\":[\"nickname\"],"
                + "\"filter\":{\"filterBy\":\"hasApp\",\"filterOp\":\"equals\",\"filterValue\":\"true\"}}").getAsJsonObject("response");
        assertEquals(2, friends.get("totalResults").getAsInt());
        assertEquals("{\"id\":\"" + me + "3\",\"nickname\":\"user" + me + "3\"}", friends.getAsJsonArray("items").get(0).toString());

        final JsonArray thumbnails = openSocial("thumbnail", "{\"appId\":\"100001\",\"pids\":[\"" + me + "\"],\"size\":\"large\"}")
                .getAsJsonObject("response").getAsJsonArray("entry");
        assertEquals(platform.url() + "/thumbnail/100001/" + me + ".png?size=large", thumbnails.get(0).getAsJsonObject().get("url").getAsString());
        final JsonArray ignored = openSocial("ignoreList", "{\"guid\":\"@me\",\"selector\":\"@all\",\"pid\":\"" + me + "9\"}")
                .getAsJsonObject("response").getAsJsonArray("items");
        // The brackets are stripped so that the single item can be compared as one object string.
        assertEquals("{\"id\":\"" + me + "\",\"ignorelistId\":\"" + me + "9\"}", ignored.toString().replaceAll("^\\[|\\]$", ""));
        assertEquals(200, openSocial("activity", "{\"guid\":\"@me\",\"selector\":\"@self\",\"appId\":\"100001\",\"activity\":{\"title\":\"Stage 3\"}}")
                .get("httpStatus").getAsInt());
        assertEquals(200, openSocial("message", "{\"guid\":\"@me\",\"msgCollId\":\"@outbox\",\"message\":{\"title\":\"Hi\",\"body\":\"Come\",\"recipients\":[\""
                + me + "1\"]}}").get("httpStatus").getAsInt());

        // An inspection post returns a textId; reading it back must return the posted text with
        // the current user as author.
        final String textId = openSocial("inspection", "{\"appId\":\"100001\",\"method\":\"post\",\"data\":\"My team name\"}")
                .getAsJsonObject("response").getAsJsonObject("entry").get("textId").getAsString();
        final JsonObject text = openSocial("inspection", "{\"appId\":\"100001\",\"textId\":\"" + textId + "\"}")
                .getAsJsonObject("response").getAsJsonArray("entry").get(0).getAsJsonObject();
        assertEquals("My team name", text.get("data").getAsString());
        assertEquals(me, text.get("authorId").getAsString());
    }

    @Test
    public void openSocialCommandsBringTheirOwnConsumerAndEndpointAndPostsNeedAUserToken() {
        // These commands carry their own consumer key, secret and endpoint, so they run without
        // init.
        final String own = "\"oauth\":{\"consumerKey\":\"" + MobileApiArea.CONSUMER_KEY + "\",\"consumerSecret\":\"" + MobileApiArea.CONSUMER_SECRET
                + "\"},\"endpoint\":\"" + platform.url() + OpenSocialArea.REST + "\",\"params\":";
        // guid 42 with @all and count 2: the server reports 4 in total and returns the second item
        // with id "421".
        final JsonObject all = execute(STUB, "openSocial", "{\"apiName\":\"people\"," + own + "{\"guid\":\"42\",\"selector\":\"@all\",\"count\":2}}");
        assertEquals(4, all.getAsJsonObject("response").get("totalResults").getAsInt());
        assertEquals("421", all.getAsJsonObject("response").getAsJsonArray("items").get(1).getAsJsonObject().get("id").getAsString());
        // A post with only a consumer and no user token must fail with the illegal consumer state
        // error instead of reaching the server.
        final JsonObject activity = execute(STUB, "openSocial", "{\"apiName\":\"activity\"," + own
                + "{\"guid\":\"42\",\"selector\":\"@self\",\"appId\":\"100001\",\"activity\":{\"title\":\"Stage 3\"}}}");
        assertEquals(OpenSocialApiIllegalConsumerStateException.class.getName(), error(activity));
    }

    @Test
    public void makeRequestProxiesAndRetriesOnceWithANewSecurityToken() throws Exception {
        init();
        // makeRequest goes through the platform, and the body string echoes the method, post data
        // and viewer that the target received.
        final JsonObject posted = openSocial("makeRequest", "{\"url\":\"http://game.invalid/api/gift\",\"postData\":{\"item\":\"gem\"}}");
        assertEquals(200, posted.get("httpStatus").getAsInt());
        assertEquals(200, posted.getAsJsonObject("response").get("rc").getAsInt());
        final JsonObject body = json(posted.getAsJsonObject("response").get("body").getAsString());
        assertEquals("POST", body.get("method").getAsString());
        assertEquals("gem", body.getAsJsonObject("postData").get("item").getAsString());
        assertEquals(DmmGamesStoreSdk.getInstance().getDmmGamesId(), body.get("viewer").getAsString());

        // A stale security token makes the first call fail; the 200 below shows the request was
        // sent again with a new token.
        DmmGamesMakeRequestApi.setSecurityToken("stale-token");
        final JsonObject retried = openSocial("makeRequest", "{\"url\":\"http://game.invalid/api/status\"}");
        assertEquals(200, retried.get("httpStatus").getAsInt());
        assertEquals("GET", json(retried.getAsJsonObject("response").get("body").getAsString()).get("method").getAsString());
    }

    @Test
    public void makeRequestPostsValuesWithAmpersandOrEqualsWhole() throws Exception {
        init();
        // A value holding &, = and + must arrive as one field; a size of 1 shows that no extra
        // keys were split off it.
        final JsonObject posted = openSocial("makeRequest", "{\"url\":\"http://game.invalid/api/gift\",\"postData\":{\"note\":\"a&b=c+d\"}}");
        final JsonObject postData = json(posted.getAsJsonObject("response").get("body").getAsString()).getAsJsonObject("postData");
        assertEquals("a&b=c+d", postData.get("note").getAsString());
        assertEquals(1, postData.size());
    }

    @Test
    public void relayAnswersALeftInitScreenAndBadPaymentParametersWithErrors() throws Exception {
        assertTrue(sdk(STUB, "init", ",\"setting\":" + SETTINGS).get("isInitializeStarted").getAsBoolean());
        final DmmGamesStoreSdkBridgeActivity relay = relay();
        // A relay whose init screen returns RESULT_CANCELED with no data finishes itself and
        // reports sdkInitErrorCode 19999.
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(relay.isFinishing());
        assertEquals(19999, json(callbacks.remove(0)).get("sdkInitErrorCode").getAsInt());

        // A hand-built relay intent for OPEN_PAYMENT whose payment JSON has no payment member; the
        // relay finishes during setup and sends the error through the callback.
        final Intent payment = new Intent(game, DmmGamesStoreSdkBridgeActivity.class).putExtra("gameEngine", STUB)
                .putExtra("kind", "OPEN_PAYMENT").putExtra("payment", "{\"requestCode\":7}");
        assertTrue(Robolectric.buildActivity(DmmGamesStoreSdkBridgeActivity.class, payment).setup().get().isFinishing());
        assertEquals("Payment must not be null.", json(callbacks.remove(0)).getAsJsonObject("error").get("message").getAsString());
    }
}
