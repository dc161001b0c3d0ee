package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's sign-in API, which cannot be reached here: the token endpoint
 * ({@code /connect/v1/token}: grant types authorization_code, exchange_token and refresh_token,
 * the client signed in with HTTP Basic), the session id ({@code /connect/v1/issueSessionId}, with
 * the access token as Bearer) and revocation ({@code /authorization/v1/token/revoke}). It knows one
 * client, below. Every answer is the envelope the sign-in library parses
 * ({@code {"header":{"result_code","response_id"},"body":{...}}}); an error is HTTP 200 with
 * result code 1 and the error's code and reason in the body. The ID token is signed HS512 with the
 * client's secret key and names the user whose code was exchanged; {@code expires_in} is the
 * access token's expiry in UNIX seconds.
 */
public final class SignInApiArea {

    /** The one client that the stand-in knows. */
    public static final String CLIENT_ID = "standin-client";
    public static final String CLIENT_SECRET = "standin-client-secret";
    public static final String SECRET_KEY = "standin-id-token-key";

    private static final Gson GSON = new Gson();

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final AtomicLong responseIds = new AtomicLong();
    private volatile long tokenLifetimeSeconds = 24 * 60 * 60;

    SignInApiArea(final PlatformServer platform) {
        platform.handle("/connect/v1/token", this::token);
        platform.handle("/connect/v1/issueSessionId", this::issueSessionId);
        platform.handle("/authorization/v1/token/revoke", exchange -> {
            final String token = PlatformServer.params(PlatformServer.body(exchange)).getOrDefault("token", "");
            accessTokens.remove(token);
            refreshTokens.remove(token);
            answer(exchange, null);
        });
    }

    /** Plays the sign-in page: the user signs in and the page redirects with this one-time code. */
    public String issueCode(final String userId) {
        final String code = "code-" + UUID.randomUUID();
        codes.put(code, userId);
        return code;
    }

    /** The lifetime of the access tokens issued from now on (a test's own call; 0 issues expired ones). */
    public void setTokenLifetime(final long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Whether the token is a live access or refresh token (not revoked). */
    public boolean isActive(final String token) {
        return accessTokens.containsKey(token) || refreshTokens.containsKey(token);
    }

    private void token(final HttpExchange exchange) throws IOException {
        final String basic = exchange.getRequestHeaders().getFirst("Authorization");
        final String client = new String(Base64.getDecoder().decode(basic == null ? "" : basic.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8);
        final JsonObject request = GSON.fromJson(PlatformServer.body(exchange), JsonObject.class);
        final String grantType = string(request, "grant_type");
        if (!(CLIENT_ID + ":" + CLIENT_SECRET).equals(client)) {
            error(exchange, "210002", "client authentication failed");
        } else if ("authorization_code".equals(grantType)) {
            final String userId = codes.remove(string(request, "code"));
            if (userId == null) {
                error(exchange, "210017", "authorization code is invalid");
                return;
            }
            final String refreshToken = "rt-" + UUID.randomUUID();
            refreshTokens.put(refreshToken, userId);
            final JsonObject body = issue(userId);
            body.addProperty("id_token", idToken(userId, body.get("expires_in").getAsLong()));
            body.addProperty("refresh_token", refreshToken);
            answer(exchange, body);
        } else if ("refresh_token".equals(grantType)) {
            final String userId = refreshTokens.get(string(request, "refresh_token"));
            if (userId == null) {
                error(exchange, "210012", "refresh token is invalid");
            } else {
                answer(exchange, issue(userId));
            }
        } else if ("exchange_token".equals(grantType)) {
            final String accessToken = string(request, "access_token");
            final String[] grant = accessTokens.get(accessToken);
            if (grant == null) {
                error(exchange, "210009", "access token is invalid");
            } else if (expired(grant)) {
                error(exchange, "210013", "access token has expired");
            } else {
                accessTokens.remove(accessToken);
                answer(exchange, issue(grant[0]));
            }
        } else {
            error(exchange, "210011", "unsupported grant type");
        }
    }

    private void issueSessionId(final HttpExchange exchange) throws IOException {
        final String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        final String[] grant = accessTokens.get(bearer == null ? "" : bearer.replaceFirst("^Bearer ", ""));
        final String userId = string(GSON.fromJson(PlatformServer.body(exchange), JsonObject.class), "user_id");
        if (grant == null) {
            error(exchange, "210009", "access token is invalid");
        } else if (expired(grant)) {
            error(exchange, "210013", "access token has expired");
        } else if (!grant[0].equals(userId)) {
            error(exchange, "210001", "user authentication failed");
        } else {
            final JsonObject body = new JsonObject();
            body.addProperty("unique_id", SandboxLoginArea.derive("unique", userId));
            body.addProperty("secure_id", "sec-" + UUID.randomUUID());
            answer(exchange, body);
        }
    }

    /** A new access token for the user: {user id, expiry in UNIX seconds}. */
    private JsonObject issue(final String userId) {
        final long expiry = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds;
        final String accessToken = "at-" + UUID.randomUUID();
        accessTokens.put(accessToken, new String[] {userId, Long.toString(expiry)});
        final JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", expiry);
        body.addProperty("scope", "openid");
        return body;
    }

    private static boolean expired(final String[] grant) {
        return Long.parseLong(grant[1]) <= System.currentTimeMillis() / 1000;
    }

    private static String idToken(final String userId, final long expiry) {
        final JsonObject header = new JsonObject();
        header.addProperty("alg", "HS512");
        header.addProperty("typ", "JWT");
        final JsonObject claims = new JsonObject();
        claims.addProperty("iss", CLIENT_ID);
        claims.addProperty("user_id", userId);
        claims.addProperty("aud", CLIENT_ID);
        claims.addProperty("exp", expiry);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        final Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        final String signed = base64.encodeToString(GSON.toJson(header).getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            final Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return signed + "." + base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(final JsonObject object, final String key) {
        final JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void answer(final HttpExchange exchange, final JsonObject body) throws IOException {
        respond(exchange, 0, body);
    }

    private void error(final HttpExchange exchange, final String code, final String reason) throws IOException {
        final JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("reason", reason);
        respond(exchange, 1, body);
    }

    private void respond(final HttpExchange exchange, final int resultCode, final JsonObject body) throws IOException {
        final JsonObject header = new JsonObject();
        header.addProperty("result_code", resultCode);
        header.addProperty("response_id", "standin-" + responseIds.incrementAndGet());
        final JsonObject envelope = new JsonObject();
        envelope.add("header", header);
        if (body != null) {
            envelope.add("body", body);
        }
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(envelope));
    }
}
