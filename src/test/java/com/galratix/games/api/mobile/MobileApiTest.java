/*
 * Tests MobileApi's command requests against a local PlatformServer that is started once for the
 * class. Each test picks an endpoint, signs with an OkHttpOAuthConsumer and runs the request on a
 * single-thread executor, then blocks on the future. One test follows a successful Config.Get,
 * User.Check and User.St chain. The other checks how error envelopes, a missing handler and a null
 * consumer are reported.
 */
package com.galratix.games.api.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.galratix.games.android.sdk.endpoint.ApiEndpoint;
import com.galratix.games.android.sdk.endpoint.ApiEndpointRegistry;
import com.galratix.games.api.mobile.error.MobileApiIllegalParameterException;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.mobile.model.MobileApiModel;
import com.galratix.games.api.mobile.model.UserCheck;
import com.galratix.games.oauth.signpost.okhttp.OkHttpOAuthConsumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MobileApiArea;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MobileApiTest {

    /**
     * Static so that one server, started in startServer and stopped in stopServer, serves every
     * test in the class.
     */
    private static PlatformServer platform;

    /**
     * JUnit makes a new instance for each test, so each test gets its own executor, which
     * stopExecutor shuts down afterwards.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The key and secret equal MobileApiArea's registered app, so signedByApp accepts these
     * signatures; any other secret fails with 401.
     */
    private final OkHttpOAuthConsumer consumer = new OkHttpOAuthConsumer(MobileApiArea.CONSUMER_KEY, MobileApiArea.CONSUMER_SECRET);

    @BeforeClass
    public static void startServer() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        platform.stop();
    }

    @Before
    public void sandboxEndpoint() {
        // The endpoint is set through a static call, so it is reset before every test; a test that
        // points it elsewhere cannot leak into the next.
        MobileApi.setEndpoint(ApiEndpointRegistry.SANDBOX.newInstance());
    }

    @After
    public void stopExecutor() {
        executor.shutdown();
    }

    @Test
    public void commandsAreSignedByTheConsumerAndParsedIntoTheirModels() throws Exception {
        // This test uses the production endpoint, while the error test keeps the sandbox one from
        // setup.
        MobileApi.setEndpoint(ApiEndpointRegistry.PRODUCTION.newInstance());
        final ConfigGetApi.Response config = new ConfigGetApi.Request(consumer).execute(executor).get();
        // The raw body is the failure message, so a wrong status shows what the server answered.
        assertEquals(config.getRawBody(), 200, config.getHttpStatus());
        assertEquals(MobileApiModel.Code.OK, config.get().getCode());
        // MobileApiArea answers "site":"general", which must map to Site.GENERAL.
        assertEquals(ConfigGet.Site.GENERAL, config.get().getResult().getSite());
        final ApiEndpoint endpoint = ApiEndpointRegistry.PRODUCTION.newInstance();
        // Config's social_api has scheme http, the Host header the client sent and the endpoint
        // /social/rest, so both URLs below resolve back to this server.
        endpoint.createSocialApiEndpoint(config.get().getResult().getSocialApi());
        assertEquals(platform.url() + "/social/rest", endpoint.getSocialApiEndpoint().getOpenSocialApiEndpoint());
        assertEquals(platform.url() + "/gadgets/makeRequest", endpoint.getMakeRequestApiEndpoint().getMakeRequestEndpoint());

        // User.Check succeeds only while the platform's ProfileArea has a profile for "exploit-7";
        // otherwise MobileApiArea answers its not-registered error with status 200 and no result.
        // The chained get calls read the future, then the response's model, then the result.
        final UserCheck.Entry user = new UserCheckApi.Request(consumer, "exploit-7").execute(executor).get().get().getResult();
        // userId takes the absolute value of a name-based UUID's high bits modulo 100,000,000, so
        // the id is a decimal string of at most eight digits and is never empty.
        assertFalse(user.getUserId().isEmpty());
        assertNotNull(user.getOAuthToken());
        assertNotNull(user.getOAuthTokenSecret());
        final UserStApi.Response st = new UserStApi.Request(consumer, "exploit-7").execute(executor).get();
        assertEquals(MobileApiModel.Code.OK, st.get().getCode());
        assertNotNull(st.get().getResult().getSecurityToken());
        // Both User.Check and User.St issue an "st" through securityToken, whose counter rises on
        // each call (for example "st1:exploit-7", then "st2:exploit-7"), so two calls never give
        // the same token.
        assertNotEquals(user.getSecurityToken(), st.get().getResult().getSecurityToken());
    }

    @Test
    public void errorsKeepTheStatusAndTheEnvelopesErrorNumber() throws Exception {
        // The right key with a wrong secret yields an HMAC that does not match the one keyed with
        // CONSUMER_SECRET. The signature is checked before the body is read, so this fails even
        // though the command is valid.
        final UserCheckApi.Response badSignature = new UserCheckApi.Request(
                new OkHttpOAuthConsumer(MobileApiArea.CONSUMER_KEY, "other-secret"), "exploit-7").execute(executor).get();
        assertEquals(401, badSignature.getHttpStatus());
        assertEquals(MobileApiModel.Code.ERROR, badSignature.get().getCode());
        assertEquals(MobileApiArea.ERROR_SIGNATURE, badSignature.get().getErrorNumber());
        // Error envelopes carry code, error_number and error_message but no result.
        assertNull(badSignature.get().getResult());

        // A null exploit id reaches the server either missing or as JSON null, and both are read
        // as "", which gives 400 with ERROR_PARAMETER. The request is still correctly signed,
        // because signing is checked first.
        final UserCheckApi.Response noExploitId = new UserCheckApi.Request(consumer, null).execute(executor).get();
        assertEquals(400, noExploitId.getHttpStatus());
        assertEquals(MobileApiArea.ERROR_PARAMETER, noExploitId.get().getErrorNumber());
        assertNotNull(noExploitId.get().getErrorMessage());

        // Points the mobile API at a path that has no handler; the response keeps the 404 status,
        // but with no envelope its model is null.
        MobileApi.setEndpoint(() -> platform.url() + "/no-such-api");
        final ConfigGetApi.Response noBody = new ConfigGetApi.Request(consumer).execute(executor).get();
        assertEquals(404, noBody.getHttpStatus());
        assertNull(noBody.get());

        // A null consumer is rejected when the request is constructed, before any execute.
        assertThrows(MobileApiIllegalParameterException.class, () -> new ConfigGetApi.Request(null));
    }
}
