/*
 * Tests the store SDK's init screen from its settings to its result, plus the menu left behind,
 * using Robolectric and a local platform server whose areas the tests configure (maintenance,
 * profiles, page views, usage logs). Each test resets the SDK singleton and creates it from XML or
 * JSON settings. It then builds the init activity and answers by hand each screen that activity
 * starts for a result: the store app's sign-in, the sandbox login, the profile web page or the
 * install page. The static helpers wait on the SDK's threads while advancing the main looper. They
 * also check that an error ends with a non-cancelable dialog and a cancelled result carrying the
 * error code, HTTP status and API error code. Because the SDK works on its own threads, each wait
 * for a started activity, dialog or fragment goes through await rather than a single idle.
 */
package com.galratix.games.android.sdk.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.android.auth.sandbox.DmmGamesSandboxAuthActivity;
import com.galratix.games.android.auth.store.optional.DmmGamesStoreOptionalAuthActivity;
import com.galratix.games.android.auth.store.DmmGamesStoreAuthIntentHelper;
import com.galratix.games.android.maintenance.DmmGamesMaintenanceDialogFragment;
import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.menu.DmmGamesAndroidMenuFactory;
import com.galratix.games.android.menu.store.optional.DmmGamesAndroidOptionalStoreMenu;
import com.galratix.games.android.sdk.store.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.android.sdk.store.optional.DmmGamesUpdateGameActivity;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.sdk.setting.legacy.DmmGamesGamesSdkLegacySettings;
import com.galratix.games.sdk.setting.json.DmmGamesSdkJsonSetting;
import com.google.gson.Gson;
import com.solvanor.nijigames.sugarconflict_a.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MobileApiArea;
import standin.PlatformServer;
import standin.SandboxLoginArea;
import standin.SignInApiArea;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesStoreSdkMainActivityTest {

    /**
     * Package name whose presence in the package manager makes the SDK treat the store app as
     * installed.
     */
    static final String STORE_PACKAGE = "com.galratix.app.store";

    PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        // Clears the SDK's private static instance by reflection so each test, and each manual
        // setUp call, starts from a fresh createInstance.
        final Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /** Creates the SDK from JSON settings in service mode (the bridge path: no game activity). */
    static void createServiceSdk(final String consumerKey, final boolean standalone) {
        // The JSON carries credentials the server knows, with the consumer key taken as a
        // parameter so a test can pass one the server rejects; standalone true selects the
        // optional store sign-in screen.
        DmmGamesStoreSdk.createInstance(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"developmentMode\":\"release\","
                + "\"environment\":\"prod\",\"appId\":\"" + MobileApiArea.APP_ID + "\",\"consumerKey\":\"" + consumerKey
                + "\",\"consumerSecret\":\"" + MobileApiArea.CONSUMER_SECRET + "\",\"sdkVersion\":\"2.0\","
                + "\"isStandaloneAuthEnable\":" + standalone + ",\"authParams\":{\"clientId\":\"" + SignInApiArea.CLIENT_ID
                + "\",\"clientSecret\":\"" + SignInApiArea.CLIENT_SECRET + "\",\"secretKey\":\"" + SignInApiArea.SECRET_KEY
                + "\",\"redirectUri\":\"sugarconflict-a://auth-redirect\"}}", DmmGamesSdkJsonSetting.class), "UNITY");
    }

    /**
     * Registers a bare package so the SDK finds the store app; without this call, init opens the
     * install page instead of signing in.
     */
    static void installStoreApp() {
        final PackageInfo store = new PackageInfo();
        store.packageName = STORE_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Lets the SDK's threads and the main looper (with its clock) run until the condition holds. */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus 100 ms of looper time: about 5 seconds of
        // wall time and 50 seconds of main-looper time before the final assertion fails with
        // "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs init up to the sign-in screen and answers it as the store app does. */
    static Activity signInWithStoreApp(final String exploitId) throws Exception {
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        // Init fetches config and runs its checks on the SDK's threads, so the sign-in start is
        // awaited rather than expected right after setup.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        final Intent auth = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.galratix.app.store.auth.activity.DmmGameAutoAuthenticationActivity", auth.getComponent().getClassName());
        // All returned ids derive from exploitId; a null exploitId gives no usable exploit id,
        // which the user check refuses in the API error test.
        final Intent result = new Intent()
                .putExtra(DmmGamesStoreAuthIntentHelper.RESULT_KEY_EXPLOIT_ID, exploitId)
                .putExtra(DmmGamesStoreAuthIntentHelper.RESULT_KEY_SECURE_ID, "secure-" + exploitId)
                .putExtra(DmmGamesStoreAuthIntentHelper.RESULT_KEY_OPEN_ID, "open-" + exploitId)
                .putExtra(DmmGamesStoreAuthIntentHelper.RESULT_KEY_ACCESS_TOKEN, "token-" + exploitId);
        // Delivers the result to the waiting init activity as if the store app had finished.
        shadow.receiveResult(auth, Activity.RESULT_OK, result);
        return main;
    }

    /** Checks the error dialog's code, presses its button and checks the result extras. */
    static void assertEndsWithError(final Activity main, final int errorCode, final Integer httpStatus, final Integer apiErrorCode)
            throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must contain the numeric code, and the dialog must not be dismissable by
        // back or an outside touch.
        final String message = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(message, message.contains(String.valueOf(errorCode)));
        assertFalse(shadowOf(dialog).isCancelable());
        // Pressing the button finishes init; the idle lets the click's effects reach the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        final ShadowActivity shadow = shadowOf(main);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        final Intent data = shadow.getResultIntent();
        assertEquals(errorCode, data.getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_CODE, 0));
        // An absent extra is compared as null, so callers pass null for "not sent" and 0 when it
        // is sent as zero.
        assertEquals(httpStatus, data.hasExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_HTTP_STATUS)
                ? data.getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_HTTP_STATUS, 0) : null);
        assertEquals(apiErrorCode, data.hasExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_API_ERROR_CODE)
                ? data.getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_API_ERROR_CODE, 0) : null);
    }

    @Test
    public void sandboxInitSignsInAndStartsTheGameActivity() throws Exception {
        // Sandbox settings come from the bundled XML instead of JSON.
        DmmGamesStoreSdk.createInstance(RuntimeEnvironment.getApplication(), R.xml.games_sdk_settings);
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        // The splash shows the SDK version through the version label string.
        assertEquals(main.getString(R.string.sdk_version_label, DmmGamesStoreSdk.getSdkVersion()),
                ((TextView) main.findViewById(R.id.splash_sdk_version)).getText().toString());

        await(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_logo).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.splash_logo)).getDrawable());
        final Intent auth = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DmmGamesSandboxAuthActivity.class.getName(), auth.getComponent().getClassName());

        // The sandbox sign-in screen runs for real against the stand-in.
        final Activity login = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class, auth).setup().get();
        ((EditText) login.findViewById(R.id.loginId)).setText(SandboxLoginArea.USER_ID);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(SandboxLoginArea.PASSWORD);
        // Clicking login makes the sandbox screen call the server and finish; its result code and
        // intent are handed to the init activity unchanged.
        login.findViewById(R.id.loginButton).performClick();
        await(login::isFinishing);
        shadow.receiveResult(auth, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // A successful init finishes with RESULT_OK and starts the game activity.
        await(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(UnityPlayerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertTrue(sdk.isInitialized());
        assertNotNull(sdk.getMenu());
        // No page view in sandbox mode.
        assertEquals(0, platform.pageView.count(MobileApiArea.APP_ID, sdk.getDmmGamesId()));
    }

    @Test
    public void storeAppSignInChecksTheUserAndSendsThePageView() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        installStoreApp();
        // The store app's exploit id becomes the unique id, and its open id and access token are
        // kept as given.
        final Activity main = signInWithStoreApp("store-user-1");

        await(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertEquals("store-user-1", sdk.getUniqueId());
        assertEquals("open-store-user-1", sdk.getOpenId());
        assertEquals("token-store-user-1", sdk.getAccessToken());
        assertTrue(sdk.isInitialized());
        // The page view is sent asynchronously after init, so the count is awaited until exactly
        // one is recorded.
        await(() -> platform.pageView.count(MobileApiArea.APP_ID, sdk.getDmmGamesId()) == 1);
    }

    @Test
    public void userWithoutProfileRegistersItAndIsCheckedAgain() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        installStoreApp();
        // Makes the server report that this user has no profile yet, so init stops at the profile
        // page.
        platform.profile.requireProfile("store-user-2");
        final Activity main = signInWithStoreApp("store-user-2");
        final ShadowActivity shadow = shadowOf(main);

        await(() -> shadow.peekNextStartedActivityForResult() != null);
        final Intent page = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DmmGamesWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The profile page opens in the SDK web view with the configured profile URL and the
        // user's unique id.
        assertEquals(DmmGamesStoreSdk.getInstance().getConfig().getWebView().getProfile(), page.getStringExtra("bundlePageUrl"));
        assertEquals("store-user-2", page.getStringExtra("bundleUniqueId"));

        // Registering on the server before returning lets the repeated check pass, so init ends
        // with RESULT_OK and a games id.
        platform.profile.register("store-user-2");
        shadow.receiveResult(page, Activity.RESULT_OK, null);
        await(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(DmmGamesStoreSdk.getInstance().getDmmGamesId());
    }

    @Test
    public void maintenanceShowsTheNoticeAndEndsInit() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        // The store web API reports maintenance; the message holds escaped markup that must not
        // show in the displayed text.
        platform.storeWebApi.setMaintenance("Down for maintenance", "Back at &lt;b&gt;noon&lt;/b&gt;");
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final String tag = DmmGamesMaintenanceDialogFragment.class.getName();
        await(() -> main.getFragmentManager().findFragmentByTag(tag) != null);

        final DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        // The notice cannot be dismissed, and init stays open until its button is pressed.
        assertFalse(fragment.isCancelable());
        final View view = fragment.getView();
        assertEquals("Down for maintenance", ((TextView) view.findViewById(R.id.maintenance_title)).getText().toString());
        assertEquals("Back at noon", ((TextView) view.findViewById(R.id.maintenance_message)).getText().toString());
        assertFalse(main.isFinishing());

        // The button finishes init at once with error code 19998, and no sign-in was ever started.
        view.findViewById(R.id.maintenance_button).performClick();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertEquals(19998, shadowOf(main).getResultIntent().getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_CODE, 0));
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void withoutTheStoreAppTheInstallPageOpensAndInitEndsCancelled() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        // Without the store app, init opens the store download page with a plain view intent.
        final Intent install = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://www.dmm.com/netgame/app/appstore/download.html", install.getDataString());

        // Coming back cancelled from the install page ends init with error 10030 and neither an
        // HTTP nor an API code.
        shadow.receiveResult(install, Activity.RESULT_CANCELED, null);
        assertEndsWithError(main, 10030, null, null);
    }

    @Test
    public void failedStandaloneSignInOffersRetryThenEndsAsFailed() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, true);
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        // In the first round the sign-in screen allows retry and the retry button is pressed,
        // which starts sign-in again; in the second, retry is refused and the OK button ends init
        // with 10031.
        for (final boolean retry : new boolean[] {true, false}) {
            await(() -> shadow.peekNextStartedActivityForResult() != null);
            final Intent auth = shadow.getNextStartedActivityForResult().intent;
            assertEquals(DmmGamesStoreOptionalAuthActivity.class.getName(), auth.getComponent().getClassName());
            shadow.receiveResult(auth, Activity.RESULT_CANCELED, new Intent()
                    .putExtra(DmmGamesStoreOptionalAuthActivity.RESULT_KEY_IS_RETRY, retry)
                    .putExtra(DmmGamesStoreOptionalAuthActivity.RESULT_KEY_ERROR_MESSAGE, "Sign-in refused " + retry));
            // The dialog is shown directly on the result with the screen's error message; its
            // negative button is visible only when retry is allowed.
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sign-in refused " + retry, String.valueOf(shadowOf(dialog).getMessage()));
            assertEquals(retry, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            dialog.getButton(retry ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(10031, shadow.getResultIntent().getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_CODE, 0));
    }

    @Test
    public void apiErrorsShowTheirCodeAndEndWithTheirExtras() throws Exception {
        // Config.Get refused: the consumer key is not registered.
        createServiceSdk("unknown-key", false);
        // An unknown consumer key makes the config fetch answer 401, ending with error 10004 and
        // no API error code.
        final Activity config = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        assertEndsWithError(config, 10004, 401, null);

        // User.Check refused: the store app returned no exploit id.
        tearDown();
        // Restarts the server and resets the SDK singleton before the next scenario, as a new test
        // would.
        setUp();
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        installStoreApp();
        // A null exploit id makes the user check answer 400 with the parameter error code, giving
        // error 10014.
        assertEndsWithError(signInWithStoreApp(null), 10014, 400, MobileApiArea.ERROR_PARAMETER);

        // Config.Get unanswered: the server is down, so there is only the HTTP status (none).
        tearDown();
        setUp();
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        // With the server stopped, no HTTP answer arrives, so the status extra is sent as 0 and
        // init ends with 10002.
        platform.stop();
        assertEndsWithError(Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get(), 10002, 0, null);
    }

    /** Opens the menu item from the game activity and returns what it started. */
    static Intent open(final DmmGamesAndroidMenu menu, final Activity game, final DmmGamesAndroidMenu.Kind kind) {
        // The helper returns only the next activity started from the game activity, so call it
        // once per item.
        menu.openMenuItem(game, kind);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void menuOpensEachItemAndSendsItsEvent() throws Exception {
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        installStoreApp();
        // Signs in through the store app and waits for init to finish, so the menu is built for
        // this user.
        await(signInWithStoreApp("store-user-3")::isFinishing);
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        final DmmGamesAndroidMenu menu = sdk.getMenu();
        final Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Service web pages live under the app's path on the local server.
        final String app = platform.url() + "/app/" + MobileApiArea.APP_ID + "/";

        // While the store app is installed, store items open its own activities.
        assertEquals("com.galratix.app.store.activity.MainActivity", open(menu, game, DmmGamesAndroidMenu.Kind.DMM_GAMES_STORE).getComponent().getClassName());
        assertEquals("com.galratix.app.store.activity.MyAppActivity", open(menu, game, DmmGamesAndroidMenu.Kind.MY_GAME).getComponent().getClassName());
        assertEquals("com.galratix.app.store.activity.AnnouncementListActivity", open(menu, game, DmmGamesAndroidMenu.Kind.ANNOUNCEMENT).getComponent().getClassName());
        // Each row holds the menu kind name, the expected page title and the path suffix under the
        // app URL.
        final String[][] pages = {{"POINT_CHARGE", "Point", "point"}, {"SETTINGS", "Setting", "setting"}, {"INQUIRY", "Inquiry", "inquiry"}};
        for (final String[] page : pages) {
            final Intent web = open(menu, game, DmmGamesAndroidMenu.Kind.valueFrom(page[0]));
            assertEquals(DmmGamesWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1], web.getStringExtra("bundlePageTitle"));
            assertEquals(app + page[2], web.getStringExtra("bundlePageUrl"));
            assertEquals("store-user-3", web.getStringExtra("bundleUniqueId"));
        }
        // Terms and community open as view URLs under the app path, and the account item opens a
        // fixed account settings URL.
        assertEquals(app + "rule", open(menu, game, DmmGamesAndroidMenu.Kind.TERM).getDataString());
        assertEquals(app + "community", open(menu, game, DmmGamesAndroidMenu.Kind.COMMUNITY).getDataString());
        assertEquals("https://accounts.general.example/settings", open(menu, game, DmmGamesAndroidMenu.Kind.DMM_ACCOUNT_PAGE).getDataString());
        final Intent update = open(menu, game, DmmGamesAndroidMenu.Kind.APPLICATION_UPDATE);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // Update opens a view URL ending in the app's content id and is_digital=0.
        assertTrue(update.getDataString().endsWith("content_id=" + MobileApiArea.APP_ID + "&is_digital=0"));

        // Every item sent its usage event.
        final List<String> sent = new ArrayList<>();
        // Usage logs arrive asynchronously; splitting on the MENU kind marker and subtracting one
        // counts its occurrences (two markers give three pieces), and that count must equal the
        // number of kinds.
        await(() -> {
            sent.clear();
            platform.storeWebApi.usageLogs().forEach(log -> sent.add(log.body));
            return String.join("", sent).split("\"kind\":\"MENU\"").length - 1 == DmmGamesAndroidMenu.Kind.values().length;
        });
        // Every kind name must appear in some sent body.
        for (final DmmGamesAndroidMenu.Kind kind : DmmGamesAndroidMenu.Kind.values()) {
            assertTrue(kind.name(), String.join("", sent).contains("\"name\":\"" + kind.name() + "\""));
        }

        // In sandbox mode the update item shows its notice and opens the store app.
        final DmmGamesAndroidMenu sandboxMenu = DmmGamesAndroidMenuFactory.createMenu(sdk.getConfig(),
                new DmmGamesGamesSdkLegacySettings(game, R.xml.games_sdk_settings));
        assertEquals("com.galratix.app.store.activity.MainActivity", open(sandboxMenu, game, DmmGamesAndroidMenu.Kind.APPLICATION_UPDATE).getComponent().getClassName());
        assertEquals(game.getString(R.string.dmm_games_open_update_sandbox_notice), ShadowToast.getTextOfLatestToast());

        // Without the store app, its screens become the install page, and the optional-store menu
        // opens its own web pages for My games and the announcements instead.
        shadowOf(game.getPackageManager()).deletePackage(STORE_PACKAGE);
        // Once the package is gone, the regular menu sends store screens to the install page.
        assertEquals("https://www.dmm.com/netgame/app/appstore/download.html", open(menu, game, DmmGamesAndroidMenu.Kind.MY_GAME).getDataString());
        // Settings with only standalone sign-in enabled make the factory return the optional-store
        // menu.
        final DmmGamesSdkJsonSetting standalone = new Gson().fromJson("{\"isStandaloneAuthEnable\":true}", DmmGamesSdkJsonSetting.class);
        final DmmGamesAndroidMenu optional = DmmGamesAndroidMenuFactory.createMenu(sdk.getConfig(), standalone);
        assertTrue(optional instanceof DmmGamesAndroidOptionalStoreMenu);
        // This menu opens fixed web pages for My games and the announcements, the install page for
        // the store, and its own update activity.
        assertEquals("https://library.games.dmm.com/", open(optional, game, DmmGamesAndroidMenu.Kind.MY_GAME).getDataString());
        assertEquals("https://message.games.dmm.com/list/", open(optional, game, DmmGamesAndroidMenu.Kind.ANNOUNCEMENT).getDataString());
        assertEquals("https://www.dmm.com/netgame/app/appstore/download.html", open(optional, game, DmmGamesAndroidMenu.Kind.DMM_GAMES_STORE).getDataString());
        assertEquals(DmmGamesUpdateGameActivity.class.getName(), open(optional, game, DmmGamesAndroidMenu.Kind.APPLICATION_UPDATE).getComponent().getClassName());
    }

    @Test
    public void backingOutOfTheStoreAppIsAFailedSignIn() {
        try {
            // A cancel with no data must throw the auth-failed exception; returning normally fails
            // the test.
            new DmmGamesStoreAuthIntentHelper().handleActivityResult(RuntimeEnvironment.getApplication(), Activity.RESULT_CANCELED, null);
            throw new AssertionError("a cancel without data is a failed sign-in");
        } catch (DmmGamesAndroidAuthFailedException expected) {
            // the init screen ends as a failed sign-in
        }
    }

    @Test
    public void everyInitErrorCodeGivesAMessage() {
        // Every init error code must resolve to a message string.
        for (final DmmGamesStoreSdkInitializeErrorCode code : DmmGamesStoreSdkInitializeErrorCode.values()) {
            assertNotNull(code.name(), code.getErrorString(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void signInAnsweredOkWithoutItsDataEndsAsFailed() throws Exception {
        DmmGamesStoreSdk.createInstance(RuntimeEnvironment.getApplication(), R.xml.games_sdk_settings);
        final Activity main = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        // RESULT_OK without result data counts as a failed sign-in, error 10031.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEndsWithError(main, 10031, null, null);
    }

    @Test
    public void initScreenRecreatedBeforeSignInRunsItsStepsAgain() throws Exception {
        // Recreated while the maintenance notice shows: a new notice shows, and it still ends init.
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        platform.storeWebApi.setMaintenance("Down for maintenance", "Back soon");
        final String tag = DmmGamesMaintenanceDialogFragment.class.getName();
        // The controller is kept so the same activity can be recreated as on rotation.
        final ActivityController<DmmGamesStoreSdkMainActivity> rotated = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup();
        await(() -> rotated.get().getFragmentManager().findFragmentByTag(tag) != null);
        // The recreated instance must run its steps again and show its own notice; the wait covers
        // both the fragment and its view being created.
        rotated.recreate();
        final Activity main = rotated.get();
        await(() -> main.getFragmentManager().findFragmentByTag(tag) != null && main.getFragmentManager().findFragmentByTag(tag).getView() != null);
        main.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.maintenance_button).performClick();
        // Its button still finishes init with 19998.
        assertTrue(main.isFinishing());
        assertEquals(19998, shadowOf(main).getResultIntent().getIntExtra(DmmGamesStoreSdkMainActivity.RESULT_KEY_ERROR_CODE, 0));

        // Restored after its process went during the config fetch: the new screen signs in, the old one does not.
        tearDown();
        setUp();
        createServiceSdk(MobileApiArea.CONSUMER_KEY, false);
        installStoreApp();
        final ActivityController<DmmGamesStoreSdkMainActivity> gone = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup();
        final Bundle state = new Bundle();
        // Saves state and destroys the screen while the config fetch is still running.
        gone.pause().stop().saveInstanceState(state).destroy();
        // Once config arrives and five seconds of looper time pass, the destroyed screen must not
        // have started sign-in.
        await(() -> DmmGamesStoreSdk.getInstance().getConfig() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(gone.get()).peekNextStartedActivityForResult());
        // A new screen restored from the saved state starts sign-in itself.
        final Activity restored = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup(state).get();
        await(() -> shadowOf(restored).peekNextStartedActivityForResult() != null);
    }
}
