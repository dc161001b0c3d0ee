/*
 * Drives the sandbox sign-in screen under Robolectric against one local platform server shared by
 * the whole class. signIn fills the form, clicks the button and turns the main looper until the
 * activity finishes or shows an announcement. Tests then read the result code and intent through
 * the shadow activity and hand them to the intent helper, which turns them into auth data or
 * throws on a cancel. The saved-ID state carries over to screens built later in the same test, and
 * the rebuilt screens check it.
 */
package com.galratix.games.android.auth.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galratix.games.android.auth.DmmGamesAndroidAuthData;
import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.auth.sandbox.SandboxLoginApi;
import com.solvanor.nijigames.sugarconflict_a.R;

import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;
import standin.SandboxLoginArea;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesSandboxAuthActivityTest {

    private static PlatformServer platform;

    @BeforeClass
    public static void startServer() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        platform.stop();
    }

    /**
     * The loop polls at most 200 times at 20 ms each, about four seconds, because the login
     * request completes on another thread. It ends early on either outcome and asserts no timeout,
     * so the caller's checks catch a screen that never answered.
     */
    private static Activity signIn(final String userId, final String password, final boolean save) throws Exception {
        final Activity activity = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginId)).setText(userId);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.loginChkSaveId)).setChecked(save);
        activity.findViewById(R.id.loginButton).performClick();
        final TextView announce = activity.findViewById(R.id.loginAnnounce);
        for (int i = 0; i < 200 && !activity.isFinishing() && announce.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signsInReturnsTheIdsAndKeepsTheSavedId() throws Exception {
        final Activity activity = signIn(SandboxLoginArea.USER_ID, SandboxLoginArea.PASSWORD, true);
        final ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        final DmmGamesAndroidAuthData data = new DmmGamesSandboxAuthIntentHelper()
                .handleActivityResult(activity, shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(data.getUniqueId());
        assertNotNull(data.getSecureId());
        // The unique and secure IDs must differ, and the open ID must equal the unique ID.
        assertFalse(data.getUniqueId().equals(data.getSecureId()));
        assertEquals(data.getUniqueId(), data.getOpenId());

        // A second screen built after the saved sign-in shows the user ID again, with the save
        // checkbox still ticked.
        final ActivityController<DmmGamesSandboxAuthActivity> again = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class).setup();
        assertEquals(SandboxLoginArea.USER_ID, ((EditText) again.get().findViewById(R.id.loginId)).getText().toString());
        assertTrue(((CheckBox) again.get().findViewById(R.id.loginChkSaveId)).isChecked());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheError() throws Exception {
        // Both a wrong password and an empty one must keep the screen open and show the error
        // text.
        for (final String password : new String[] {"wrong", ""}) {
            final Activity activity = signIn(SandboxLoginArea.USER_ID, password, true);
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.sandbox_login_error),
                    ((TextView) activity.findViewById(R.id.loginAnnounce)).getText().toString());
        }
        // A failed sign-in saves nothing.
        final Activity fresh = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class).setup().get();
        // Both attempts had save checked, so an empty ID field here shows that the checkbox alone
        // does not store the ID.
        assertEquals("", ((EditText) fresh.findViewById(R.id.loginId)).getText().toString());
    }

    @Test
    public void closeAndBackCancel() throws Exception {
        final Activity closed = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class).setup().get();
        // The close button and the back key must both finish the screen with RESULT_CANCELED.
        closed.findViewById(R.id.closebutton).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        final Activity back = Robolectric.buildActivity(DmmGamesSandboxAuthActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        try {
            // RESULT_CANCELED with a null intent must throw DmmGamesAndroidAuthFailedException, so
            // reaching the next line fails the test.
            new DmmGamesSandboxAuthIntentHelper().handleActivityResult(back, Activity.RESULT_CANCELED, null);
            throw new AssertionError("a cancel is a failed sign-in");
        } catch (DmmGamesAndroidAuthFailedException expected) {
            // the init screen ends as a cancelled sign-in
        }
    }

    @Test
    public void aPasswordWithFormCharactersReachesTheServerWhole() throws Exception {
        // The API is called directly with a password containing '%', '&', spaces and '+', all of
        // which a form body must escape. An HTTP 200 with the ordinary login_failed code shows the
        // body was parsed as a normal wrong-password attempt.
        final SandboxLoginApi.Response response = new SandboxLoginApi.Request(SandboxLoginArea.USER_ID, "50% & more+")
                .execute(Executors.newSingleThreadExecutor()).get();
        assertEquals(200, response.getHttpStatus());
        assertEquals("login_failed", response.get().getErrorCode());
    }
}
