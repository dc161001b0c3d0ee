/*
 * Exercises the SDK's token and session calls end to end against a local platform server under
 * Robolectric. signIn issues an authorization code on the server, exchanges it through
 * issueAccessToken and turns the main looper until the listener reports. The other tests build on
 * that stored token to request session IDs, refresh, log out, and load a web view with session
 * headers. setUp resets the config, so a test that calls init with other values affects only
 * itself.
 */
package com.galratix.android.lib.auth;

import static com.galratix.android.lib.auth.AuthTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.CookieManager;

import com.galratix.android.lib.auth.api.openapi.DMMOpenAPIErrorMessage;
import com.galratix.android.lib.auth.listener.SessionEventCancelReason;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventCancelReason;
import com.galratix.android.lib.auth.model.HttpError;
import com.galratix.android.lib.auth.model.SessionID;
import com.galratix.android.lib.auth.service.CertificateResult;
import com.galratix.android.lib.auth.service.JWTServiceImpl;
import com.galratix.android.lib.auth.view.DMMWebView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;
import standin.SignInApiArea;

@RunWith(RobolectricTestRunner.class)
public class DMMAuthSDKTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        AuthTestSupport.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the SDK after the exchange finishes. A failure or cancel also ends the wait, and the
     * accessToken assertion then stops the test.
     */
    private DMMAuthSDK signIn(final String userId) throws Exception {
        final DMMAuthSDK sdk = new DMMAuthSDK(app);
        final AuthTestSupport.TokenResult result = new AuthTestSupport.TokenResult();
        sdk.issueAccessToken(server.signIn.issueCode(userId), result);
        await(result::done);
        assertNotNull(result.accessToken);
        return sdk;
    }

    /**
     * done is true once any one of the three outcomes has been recorded, so await ends on success,
     * cancel or failure alike.
     */
    private static final class SessionResult implements SessionEventListener {
        volatile SessionID session;
        volatile SessionEventCancelReason cancel;
        volatile HttpError error;

        boolean done() {
            return session != null || cancel != null || error != null;
        }

        @Override
        public void onStartSession() {
        }

        @Override
        public void onCompleteSession(final SessionID result) {
            session = result;
        }

        @Override
        public void onCancelSessions(final SessionEventCancelReason reason) {
            cancel = reason;
        }

        @Override
        public void onFailedSession(final HttpError error) {
            this.error = error;
        }
    }

    @Test
    public void issuesStoresRefreshesAndRevokesTheToken() throws Exception {
        final DMMAuthSDK sdk = signIn("user-1");
        final String accessToken = sdk.getAccessToken();
        final String refreshToken = sdk.getRefreshToken();
        assertTrue(sdk.isAuthorized());
        assertEquals("user-1", sdk.getUserId());
        assertEquals("Bearer", sdk.getTokenType());
        assertEquals("openid", sdk.getTokenScope());
        // The expiry is in seconds since the epoch, so it is compared with the current
        // milliseconds divided by 1000. The issued token must last more than an hour.
        assertTrue(sdk.getTokenExpire() > System.currentTimeMillis() / 1000 + 3600);
        assertTrue(server.signIn.isActive(accessToken));
        assertTrue(server.signIn.isActive(refreshToken));

        final SessionResult session = new SessionResult();
        sdk.issueSessionID(session);
        await(session::done);
        assertNotNull(session.session.getUniqueId());
        assertTrue(session.session.getSecureId().startsWith("sec-"));

        final AuthTestSupport.TokenResult refresh = new AuthTestSupport.TokenResult();
        sdk.refreshAccessTokenIfNeeded(refresh);
        // There is no await here: a token well inside its lifetime cancels with TOKEN_IS_IN_PERIOD
        // before the call returns.
        assertEquals(TokenEventCancelReason.TOKEN_IS_IN_PERIOD, refresh.cancel);

        // logout clears local state at once, while revocation on the server completes later, which
        // is why only the server checks are awaited.
        sdk.logout();
        assertFalse(sdk.isAuthorized());
        assertNull(sdk.getRefreshToken());
        await(() -> !server.signIn.isActive(accessToken) && !server.signIn.isActive(refreshToken));
    }

    @Test
    public void refreshesATokenThatExpiresWithinTheHour() throws Exception {
        // A 30-minute token falls inside the one-hour window, so the refresh below must reach the
        // server. The lifetime is raised to 24 hours first so the new token lands outside the
        // window and the expiry assertion holds.
        server.signIn.setTokenLifetime(30 * 60);
        final DMMAuthSDK sdk = signIn("user-2");
        final String old = sdk.getAccessToken();
        server.signIn.setTokenLifetime(24 * 60 * 60);

        final AuthTestSupport.TokenResult refresh = new AuthTestSupport.TokenResult();
        sdk.refreshAccessTokenIfNeeded(refresh);
        await(refresh::done);
        assertNotNull(refresh.accessToken);
        assertNotEquals(old, refresh.accessToken);
        assertEquals(refresh.accessToken, sdk.getAccessToken());
        assertEquals("user-2", sdk.getUserId());
        assertTrue(sdk.getTokenExpire() > System.currentTimeMillis() / 1000 + 3600);
    }

    @Test
    public void refusesAnIdTokenSignedWithAnotherKey() throws Exception {
        // Re-initialising with a different secret key makes the ID token's signature check fail.
        // The SDK reports this as ERR_EXCEPTION and stores nothing.
        AuthTestSupport.init("another-key", true, true);
        final DMMAuthSDK sdk = new DMMAuthSDK(app);
        final AuthTestSupport.TokenResult result = new AuthTestSupport.TokenResult();
        sdk.issueAccessToken(server.signIn.issueCode("user-3"), result);
        await(result::done);
        assertEquals(HttpError.ERR_EXCEPTION, result.error.getErrorCode());
        assertFalse(sdk.isAuthorized());
    }

    @Test
    public void anIdTokenWhoseHeaderIsNotBase64FailsTheCheck() {
        // The header segment contains '*', which is outside the Base64 alphabet, so certificate
        // returns a Failure instead of throwing.
        assertTrue(new JWTServiceImpl().certificate("not*base64.e30.c2ln", SignInApiArea.SECRET_KEY)
                instanceof CertificateResult.Failure);
    }

    @Test
    public void mapsApiErrorsAndNetworkFailures() throws Exception {
        final DMMAuthSDK sdk = new DMMAuthSDK(app);
        final AuthTestSupport.TokenResult unknownCode = new AuthTestSupport.TokenResult();
        // A code the server never issued gives an API error, and the error carries the parsed
        // server message E210017.
        sdk.issueAccessToken("never-issued", unknownCode);
        await(unknownCode::done);
        assertEquals(HttpError.API_ERROR, unknownCode.error.getErrorCode());
        assertEquals(DMMOpenAPIErrorMessage.E210017, ((HttpError.ServerError) unknownCode.error).getApiError());

        final String code = server.signIn.issueCode("user-4");
        // Stopping the server after a code is issued makes the same call fail at the connection.
        // This is reported as NETWORK_ERROR_CODE rather than as an API error.
        server.stop();
        final AuthTestSupport.TokenResult offline = new AuthTestSupport.TokenResult();
        sdk.issueAccessToken(code, offline);
        await(offline::done);
        assertEquals(HttpError.NETWORK_ERROR_CODE, offline.error.getErrorCode());
    }

    @Test
    public void eachMissingInputCancelsWithItsReason() {
        // Nothing has signed in during this test, so each call below cancels before returning and
        // needs no await.
        final DMMAuthSDK sdk = new DMMAuthSDK(app);
        final SessionResult session = new SessionResult();
        sdk.issueSessionID(session);
        assertEquals(SessionEventCancelReason.NO_USER_ID, session.cancel);

        final AuthTestSupport.TokenResult refresh = new AuthTestSupport.TokenResult();
        sdk.refreshAccessTokenIfNeeded(refresh);
        assertEquals(TokenEventCancelReason.FAIL_LOAD_PREFERENCE, refresh.cancel);

        final AuthTestSupport.TokenResult issue = new AuthTestSupport.TokenResult();
        sdk.issueAccessToken("", issue);
        assertEquals(TokenEventCancelReason.NO_AUTH_CODE, issue.cancel);
    }

    @Test
    public void webViewLoadsTheUrlWithANewSession() throws Exception {
        signIn("user-5");
        final DMMWebView webView = new DMMWebView(app);
        final SessionResult session = new SessionResult();
        final String url = server.url() + "/page";
        // The listener's completion is awaited first; only after that are the loaded URL, headers
        // and cookie checked.
        webView.loadUrlWithSession(url, session);
        await(session::done);

        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        final Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // The unique ID goes out as the SMARTPHONE_REQ_INTS request header, and the secure ID is
        // set as the secid cookie.
        assertEquals(session.session.getUniqueId(), headers.get("SMARTPHONE_REQ_INTS"));
        assertEquals("DMM-APP", headers.get("SMARTPHONE_APP"));
        assertTrue(CookieManager.getInstance().getCookie("https://www.galratix.com")
                .contains("secid=" + session.session.getSecureId()));
        assertTrue(webView.getSettings().getUserAgentString().contains("AuthSDK/" + BuildConfig.SDK_VERSION_NAME));
    }
}
