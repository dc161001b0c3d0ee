package com.galratix.android.lib.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.service.ConfigService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.SignInApiArea;

/** Shared by the sign-in tests: the stand-in client's config, waiting, a recording listener. */
public final class AuthTestSupport {

    public static final String REDIRECT_URI = "sugarconflict-a://auth-redirect";
    public static final String RESUME_CLASS = "com.galratix.games.android.auth.store.optional.DmmGamesStoreOptionalAuthActivity";

    private AuthTestSupport() {
    }

    /**
     * Sets the library's config for the stand-in client. The config is process-wide and a non-debug
     * one cannot be replaced (the init screen's helper sets one), so the old one is dropped first.
     */
    public static void init(final String secretKey, final boolean extendToken, final boolean sessionSharing) throws Exception {
        dropConfig();
        // AuthActivityTest builds its redirects from REDIRECT_URI, so the two must agree.
        DMMAuthSDK.init(new Config(SignInApiArea.CLIENT_ID, SignInApiArea.CLIENT_SECRET, REDIRECT_URI, secretKey,
                "com.solvanor.nijigames.sugarconflict_a", RESUME_CLASS, 5000, 5000, false, extendToken,
                Arrays.asList(WebPageOption.SNS_AUTH_LINK), sessionSharing, true));
    }

    public static void init() throws Exception {
        init(SignInApiArea.SECRET_KEY, true, true);
    }

    public static void dropConfig() throws Exception {
        // The field is static, so set() takes null as its target.
        final Field config = ConfigService.class.getDeclaredField("configOrNull");
        config.setAccessible(true);
        config.set(null, null);
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until the condition holds (API replies
     * come from worker threads, the init screen waits on delayed posts).
     */
    public static void await(final BooleanSupplier condition) throws InterruptedException {
        // Checked once before the first turn, so a condition that already holds returns at once.
        boolean done = condition.getAsBoolean();
        // At most 500 turns: about 5 s of real sleep and 25 s of looper clock.
        for (int i = 0; i < 500 && !done; i++) {
            // The real sleep lets worker threads reply. idleFor then runs what they posted, along
            // with the delayed posts that are now due.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    /** Records the outcome of a token event. */
    public static final class TokenResult implements TokenEventListener {
        public volatile String accessToken;
        public volatile TokenEventCancelReason cancel;
        public volatile HttpError error;

        /**
         * Any one outcome ends the wait. The fields are volatile because results can arrive off
         * the test thread.
         */
        public boolean done() {
            return accessToken != null || cancel != null || error != null;
        }

        @Override
        public void onStartPublishToken() {
        }

        @Override
        public void onCompleteLogin(final String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public void onCancelLogin(final TokenEventCancelReason reason) {
            cancel = reason;
        }

        @Override
        public void onFailedLogin(final HttpError error) {
            this.error = error;
        }
    }
}
