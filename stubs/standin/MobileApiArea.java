package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's mobile API ({@link #PATH}), which cannot be reached here. It takes
 * the JSON command that {@code MobileApi} posts ({@code command}, {@code params}), checks its
 * OAuth 1.0a HMAC-SHA1 signature against the one registered app below, and answers in the
 * envelope that {@code MobileApiModel} reads ({@code code}, {@code result}, or
 * {@code error_number} and {@code error_message}): {@code Config.Get} with the social API pointing
 * back at this server, {@code User.Check} with a user id and tokens derived from the
 * {@code exploit_id} sent (error 2000 while {@link ProfileArea} has no profile for it),
 * {@code User.St} with a new security token.
 */
public final class MobileApiArea {

    /** The path of both environments' mobile API URL. */
    public static final String PATH = "/api/mobile";

    /** The one app registered on the stand-in, as the settings file names it. */
    public static final String APP_ID = "100001";
    public static final String CONSUMER_KEY = "sandbox-consumer-key";
    public static final String CONSUMER_SECRET = "sandbox-consumer-secret";

    /** Error numbers of the envelope. */
    public static final int ERROR_UNKNOWN_COMMAND = 1000;
    public static final int ERROR_PARAMETER = 1001;
    public static final int ERROR_SIGNATURE = 1002;

    private static final Gson GSON = new Gson();
    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final String[] TITLES = {"rule", "invite", "setting", "profile", "mygame", "community", "point", "notification", "inquiry", "support"};
    private static final String[] WEB_VIEWS = {"profile", "setting", "invite", "inquiry", "support", "point"};

    private final PlatformServer platform;
    private final AtomicInteger issued = new AtomicInteger();

    MobileApiArea(final PlatformServer platform) {
        this.platform = platform;
        platform.handle(PATH, this::command);
    }

    private void command(final HttpExchange exchange) throws IOException {
        final String body = PlatformServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, ERROR_UNKNOWN_COMMAND, "POST only");
            return;
        }
        if (!signedByApp(exchange)) {
            error(exchange, 401, ERROR_SIGNATURE, "OAuth signature invalid");
            return;
        }
        final JsonObject request = GSON.fromJson(body, JsonObject.class);
        final String command = request != null && request.has("command") ? request.get("command").getAsString() : "";
        final JsonObject params = request != null && request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        final String exploitId = params.has("exploit_id") && !params.get("exploit_id").isJsonNull() ? params.get("exploit_id").getAsString() : "";
        final JsonObject result = new JsonObject();
        switch (command) {
            case "Config.Get":
                config(exchange, result);
                break;
            case "User.Check":
            case "User.St":
                if (exploitId.isEmpty()) {
                    error(exchange, 400, ERROR_PARAMETER, "exploit_id required");
                    return;
                }
                if ("User.Check".equals(command) && !platform.profile.isRegistered(exploitId)) {
                    error(exchange, 200, ProfileArea.ERROR_PROFILE_NOT_REGISTERED, "Profile not registered");
                    return;
                }
                if ("User.Check".equals(command)) {
                    result.addProperty("user_id", userId(exploitId));
                    result.addProperty("oauth_token", derive("token", exploitId));
                    result.addProperty("oauth_token_secret", derive("secret", exploitId));
                }
                result.addProperty("st", securityToken(exploitId));
                break;
            default:
                error(exchange, 400, ERROR_UNKNOWN_COMMAND, "Unknown command " + command);
                return;
        }
        final JsonObject answer = new JsonObject();
        answer.addProperty("code", "OK");
        answer.add("result", result);
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }

    /** The app's config: titles, web pages and the social API, all on this server. */
    private void config(final HttpExchange exchange, final JsonObject result) {
        final String host = exchange.getRequestHeaders().getFirst("Host");
        final JsonObject titles = new JsonObject();
        for (final String name : TITLES) {
            titles.addProperty(name, Character.toUpperCase(name.charAt(0)) + name.substring(1));
        }
        final JsonObject webView = new JsonObject();
        for (final String name : WEB_VIEWS) {
            webView.addProperty(name, "http://" + host + "/app/" + APP_ID + "/" + name);
        }
        final JsonObject socialApi = new JsonObject();
        socialApi.addProperty("scheme", "http");
        socialApi.addProperty("host", host);
        socialApi.addProperty("endpoint", "/social/rest");
        final JsonObject portal = new JsonObject();
        portal.addProperty("rule", "http://" + host + "/app/" + APP_ID + "/rule");
        portal.addProperty("community", "http://" + host + "/app/" + APP_ID + "/community");
        result.addProperty("site", "general");
        result.add("title", titles);
        result.add("webview", webView);
        result.add("social_api", socialApi);
        result.add("portalapp", portal);
    }

    /** A new security token for the user; makeRequest takes only tokens issued here. */
    private String securityToken(final String exploitId) {
        final String st = derive("st" + issued.incrementAndGet(), exploitId);
        platform.securityTokenIssued(st);
        return st;
    }

    /** A stable numeric user id for the exploit id. */
    static String userId(final String exploitId) {
        return String.valueOf(Math.abs(UUID.nameUUIDFromBytes(("user:" + exploitId).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() % 100_000_000L));
    }

    static String derive(final String kind, final String value) {
        return UUID.nameUUIDFromBytes((kind + ":" + value).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /**
     * Checks the OAuth 1.0a HMAC-SHA1 signature of the Authorization header over the method, the
     * URL the client used and the OAuth and query parameters. The mobile API is two-legged: the
     * key is the registered consumer secret alone.
     */
    static boolean signedByApp(final HttpExchange exchange) throws IOException {
        final Map<String, String> oauth = oauthHeader(exchange);
        if (oauth == null) {
            return false;
        }
        final String signature = oauth.remove("oauth_signature");
        oauth.remove("realm");
        if (signature == null || !CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))
                || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return false;
        }
        final List<String> pairs = new ArrayList<>();
        final Map<String, String> params = new LinkedHashMap<>(PlatformServer.query(exchange));
        params.putAll(oauth);
        for (final Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(encode(param.getKey()) + "=" + encode(param.getValue()));
        }
        Collections.sort(pairs);
        final String url = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase() + exchange.getRequestURI().getRawPath();
        final String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(String.join("&", pairs));
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            final byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The parameters of the request's OAuth Authorization header, or null when it has none. */
    static Map<String, String> oauthHeader(final HttpExchange exchange) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        final Map<String, String> params = new LinkedHashMap<>();
        final Matcher matcher = HEADER_PARAM.matcher(header);
        while (matcher.find()) {
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static void error(final HttpExchange exchange, final int status, final int number, final String message) throws IOException {
        final JsonObject answer = new JsonObject();
        answer.addProperty("code", "ERROR");
        answer.addProperty("error_number", number);
        answer.addProperty("error_message", message);
        PlatformServer.respond(exchange, status, "application/json", GSON.toJson(answer));
    }
}
