/*
 * Sends an init log, an event and two error logs through the static UsageLogSender, then polls the
 * server's store web API until this test's four logs have arrived. It then checks each log's HMAC
 * and auth id, the shared sdk_info block and the event or error block of each body, in the order
 * they were sent.
 */
package com.galratix.games.log.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.StoreWebApiArea;

@RunWith(RobolectricTestRunner.class)
public class UsageLogSenderTest {

    private static PlatformServer platform;

    @BeforeClass
    public static void startServer() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        platform.stop();
    }

    @Test
    public void initEventAndErrorLogsArriveWithTheHmacOfTheirBody() throws Exception {
        // Sent first because the later calls take no user data: all four bodies are asserted to
        // carry the sdk_info set here.
        UsageLogSender.sendInitLog("uuid-1", "100001", "1.2.0", "NATIVE", true, "PRODUCTION");
        UsageLogSender.sendEvent(EventKind.MENU, "point");
        UsageLogSender.sendError(ErrorKind.INITIALIZE, 7, 503, "{\"raw\":1}");
        UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, 8);

        List<StoreWebApiArea.UsageLog> logs = mine();
        // Logs arrive asynchronously, so this polls at most 100 times at 50 ms (about five
        // seconds) and stops as soon as four are present.
        for (int i = 0; i < 100 && logs.size() < 4; i++) {
            Thread.sleep(50);
            logs = mine();
        }
        // The index checks below rely on the logs arriving in the order they were sent.
        assertEquals(4, logs.size());
        final Mac mac = Mac.getInstance("HmacSHA256");
        // authKey is an HMAC-SHA256 of the exact body bytes, keyed with the app key string.
        mac.init(new SecretKeySpec("YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (final StoreWebApiArea.UsageLog log : logs) {
            final byte[] hash = mac.doFinal(log.body.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero digits, so the hex is padded to 64 characters (32
            // bytes); a hash that starts with 0x0a gives 63 digits and gains one "0".
            final String hex = new java.math.BigInteger(1, hash).toString(16);
            assertEquals(log.body, "0".repeat(64 - hex.length()) + hex, log.authKey);
            assertEquals("android_storesdk", log.authId);
        }
        final List<JsonObject> bodies = logs.stream().map(log -> JsonParser.parseString(log.body).getAsJsonObject()).collect(Collectors.toList());
        for (final JsonObject body : bodies) {
            // The comparison is on the serialized JSON, so key order and types matter: is_sandbox
            // must be a boolean, not a string.
            assertEquals("{\"user_uuid\":\"uuid-1\",\"app_id\":\"100001\",\"ver\":\"1.2.0\",\"type\":\"NATIVE\",\"is_sandbox\":true,\"environment\":\"PRODUCTION\"}",
                    body.get("sdk_info").toString());
        }
        assertFalse(bodies.get(0).has("event") || bodies.get(0).has("error"));
        assertEquals("{\"kind\":\"MENU\",\"name\":\"point\"}", bodies.get(1).get("event").toString());
        // error_number and http_status are sent as strings, and raw_json stays an escaped string
        // rather than a nested object.
        assertEquals("{\"kind\":\"INITIALIZE\",\"error_number\":\"7\",\"http_status\":\"503\",\"raw_json\":\"{\\\"raw\\\":1}\"}",
                bodies.get(2).get("error").toString());
        // The two-argument sendError leaves out http_status and raw_json.
        assertEquals("{\"kind\":\"OPTIONAL_UPDATE\",\"error_number\":\"8\"}", bodies.get(3).get("error").toString());
    }

    /** The logs of this test's user, leaving out any that earlier tests' senders still had queued. */
    private static List<StoreWebApiArea.UsageLog> mine() {
        // Matching the quoted value "uuid-1" keeps out bodies whose id merely starts with it, such
        // as "uuid-10".
        return platform.storeWebApi.usageLogs().stream().filter(log -> log.body.contains("\"uuid-1\"")).collect(Collectors.toList());
    }
}
