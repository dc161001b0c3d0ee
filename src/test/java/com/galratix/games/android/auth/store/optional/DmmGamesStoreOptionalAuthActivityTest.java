/*
 * Robolectric tests of DmmGamesStoreOptionalAuthActivity. The activity takes a sign-in code,
 * either from the "dmm_auth_code" extra or from the redirect that AuthActivity receives, and turns
 * it into an access token and a session. It then finishes with a result Intent that carries the
 * ids and the token, or an error code, a message and a retry flag. Every test gets a fresh
 * PlatformServer and sign-in config from setUp. tearDown resets the SDK singleton, the sign-in
 * config and the helper's initialized flag by reflection, so one test's process-wide state never
 * reaches the next.
 */
package com.galratix.games.android.auth.store.optional;

import static com.galratix.android.lib.auth.AuthTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galratix.android.lib.auth.AuthActivity;
import com.galratix.android.lib.auth.AuthActivityObserver;
import com.galratix.android.lib.auth.AuthTestSupport;
import com.galratix.android.lib.auth.DMMAuthSDK;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import com.galratix.games.android.store.optional.auth.R;
import com.galratix.games.sdk.setting.json.DmmGamesSdkJsonSetting;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MobileApiArea;
import standin.PlatformServer;
import standin.SignInApiArea;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesStoreOptionalAuthActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp, so each test sees a server with only the codes and tokens it issued
     * itself.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Installs the default sign-in config; refreshesAnExpiredTokenFirst replaces it with its
        // own arguments.
        AuthTestSupport.init();
    }

    @After
    public void tearDown() throws Exception {
        // The SDK and the sign-in config are process-wide: the init screen test leaves its own.
        final Field sdk = DmmGamesStoreSdk.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        // The field is static, so the receiver passed to set is null; DmmGamesStoreSdk.getInstance
        // sees no SDK until a test creates one.
        sdk.set(null, null);
        dropSignInConfig();
        // Cancels the shared observer so a sign-in still pending from one test cannot answer in
        // the next.
        AuthActivityObserver.INSTANCE.cancel();
        server.stop();
    }

    /**
     * Clears both the stored sign-in config and the helper's static isAuthSDKInitialized flag;
     * with only the config cleared, the helper would still report the sign-in SDK as initialized.
     */
    private static void dropSignInConfig() throws Exception {
        AuthTestSupport.dropConfig();
        final Field initialized = DmmGamesStoreOptionalAuthIntentHelper.class.getDeclaredField("isAuthSDKInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Runs the activity until it finishes and returns its result. */
    private static ShadowActivity run(final Intent intent) throws Exception {
        // Only create() is called; the activity's work starts there and finishes asynchronously,
        // so await polls isFinishing instead of the test driving the lifecycle further.
        final Activity activity = Robolectric.buildActivity(DmmGamesStoreOptionalAuthActivity.class, intent).create().get();
        await(activity::isFinishing);
        return shadowOf(activity);
    }

    private Intent withCode(final String code) {
        return new Intent(app, DmmGamesStoreOptionalAuthActivity.class).putExtra("dmm_auth_code", code);
    }

    /** The init screen through the standalone helper: sign-in page, code, token, session, user check. */
    @Test
    public void initScreenSignsInThroughTheStandaloneHelper() throws Exception {
        // Drops setUp's config first, so the sign-in setup used below must come from the
        // authParams in these settings through the helper.
        dropSignInConfig();
        DmmGamesStoreSdk.createInstance(app, new Gson().fromJson("{\"appId\": \"" + MobileApiArea.APP_ID
                + "\", \"sdkVersion\": \"2.00.01\", \"consumerKey\": \"" + MobileApiArea.CONSUMER_KEY
                + "\", \"consumerSecret\": \"" + MobileApiArea.CONSUMER_SECRET + "\", \"developmentMode\": \"release\", "
                + "\"isSkipMaintenanceApi\": true, \"isStandaloneAuthEnable\": true, \"authParams\": {\"clientId\": \""
                + SignInApiArea.CLIENT_ID + "\", \"clientSecret\": \"" + SignInApiArea.CLIENT_SECRET + "\", \"secretKey\": \""
                + SignInApiArea.SECRET_KEY + "\", \"redirectUri\": \"" + AuthTestSupport.REDIRECT_URI + "\"}}",
                DmmGamesSdkJsonSetting.class), "Unity");
        // setup() runs the init screen to resume; it starts the auth activity for a result later,
        // so await polls until a started intent appears, and the one-element array carries it out
        // of the lambda.
        final Activity init = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(init).getNextStartedActivityForResult()) != null);
        assertEquals(DmmGamesStoreOptionalAuthActivity.class.getName(), started[0].intent.getComponent().getClassName());

        // The auth activity built from the init screen's own intent; creating it starts
        // AuthActivity, which the next line picks up from the application.
        final Activity signIn = Robolectric.buildActivity(DmmGamesStoreOptionalAuthActivity.class, started[0].intent).create().get();
        // The redirect with a fresh code for "user-11" arrives as a new VIEW intent between pause
        // and resume, the way a browser redirect reaches an activity that is already running.
        Robolectric.buildActivity(AuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AuthTestSupport.REDIRECT_URI + "?code="
                        + server.signIn.issueCode("user-11")))).resume();
        await(signIn::isFinishing);
        // Robolectric does not pass results between activities, so the sign-in activity's code and
        // data are handed to the init screen by hand.
        shadowOf(init).receiveResult(started[0].intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        await(init::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
        assertEquals("user-11", DmmGamesStoreSdk.getInstance().getOpenId());
        // The SDK must expose the same token that DMMAuthSDK stored during the exchange.
        assertEquals(new DMMAuthSDK(app).getAccessToken(), DmmGamesStoreSdk.getInstance().getAccessToken());
    }

    @Test
    public void turnsACodeIntoATokenAndASession() throws Exception {
        final ShadowActivity result = run(withCode(server.signIn.issueCode("user-7")));
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        final Intent data = result.getResultIntent();
        assertNotNull(data.getStringExtra("exploitIdFromPortalApp"));
        // Only the "sec-" prefix is fixed by the server; the value itself varies.
        assertTrue(data.getStringExtra("secureIdFromPortalApp").startsWith("sec-"));
        assertEquals("user-7", data.getStringExtra("com.galratix.app.store.dmmOpenId"));
        assertEquals(new DMMAuthSDK(app).getAccessToken(), data.getStringExtra("com.galratix.app.store.dmmAccessToken"));
    }

    @Test
    public void errorsComeBackWithRetryMessageAndCode() throws Exception {
        // The server never issued this code, so the exchange fails as an API error: E210017,
        // marked retryable, with the resource message formatted with that code.
        final ShadowActivity apiError = run(withCode("never-issued"));
        assertEquals(Activity.RESULT_CANCELED, apiError.getResultCode());
        assertTrue(apiError.getResultIntent().getBooleanExtra("isRetry", false));
        assertEquals("E210017", apiError.getResultIntent().getStringExtra("errorCode"));
        assertEquals(app.getString(R.string.error_auth_code_unavailable, "E210017"),
                apiError.getResultIntent().getStringExtra("errorMessage"));

        // The code is issued before the server stops, so it is valid and the only failure left is
        // the network, which must map to HttpErrorWrapper.ERROR_NETWORK and still allow a retry.
        final String code = server.signIn.issueCode("user-9");
        server.stop();
        final ShadowActivity offline = run(withCode(code));
        assertEquals(Activity.RESULT_CANCELED, offline.getResultCode());
        assertTrue(offline.getResultIntent().getBooleanExtra("isRetry", false));
        assertEquals(HttpErrorWrapper.ERROR_NETWORK, offline.getResultIntent().getStringExtra("errorCode"));
    }

    @Test
    public void cancelOnTheSignInScreenIsNoRetry() throws Exception {
        // No code extra, so the activity opens the AuthActivity sign-in screen instead of
        // exchanging a code.
        final Activity activity = Robolectric.buildActivity(DmmGamesStoreOptionalAuthActivity.class,
                new Intent(app, DmmGamesStoreOptionalAuthActivity.class)).create().get();
        final Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(AuthActivity.class, login).setup().get().onBackPressed();

        // Checked right after onBackPressed with no await, so the cancel must reach this activity
        // and finish it synchronously.
        assertTrue(activity.isFinishing());
        final Intent data = shadowOf(activity).getResultIntent();
        // The default passed is true, so this passes only if the result explicitly carries isRetry
        // as false.
        assertFalse(data.getBooleanExtra("isRetry", true));
        assertEquals("USER_OPERATION", data.getStringExtra("errorCode"));
    }

    @Test
    public void refreshesAnExpiredTokenFirst() throws Exception {
        AuthTestSupport.init(SignInApiArea.SECRET_KEY, false, true);
        // A lifetime of 0 makes the token issued next already expired when the activity reads it.
        server.signIn.setTokenLifetime(0);
        final AuthTestSupport.TokenResult issued = new AuthTestSupport.TokenResult();
        new DMMAuthSDK(app).issueAccessToken(server.signIn.issueCode("user-10"), issued);
        await(issued::done);
        assertNotNull(issued.accessToken);
        // Set back to 24 * 60 * 60 = 86400 seconds, so the refreshed token stays active long
        // enough for the check below.
        server.signIn.setTokenLifetime(24 * 60 * 60);

        // No code extra: the activity must find the stored expired token and refresh it, and the
        // new token must differ from the issued one and be active on the server.
        final ShadowActivity result = run(new Intent(app, DmmGamesStoreOptionalAuthActivity.class));
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        final String refreshed = result.getResultIntent().getStringExtra("com.galratix.app.store.dmmAccessToken");
        assertNotEquals(issued.accessToken, refreshed);
        assertTrue(server.signIn.isActive(refreshed));
    }
}
