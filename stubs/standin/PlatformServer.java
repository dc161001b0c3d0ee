package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's servers, which cannot be reached here: one HTTP server on a free
 * loopback port, started by the tests and by the example. While it runs, the server setting
 * ({@code games.server.url}) points every request of the SDK at {@link #url()}; each area of the
 * platform (mobile API, store web API, OpenSocial, ...) registers its handlers in the constructor
 * and answers from the request it gets.
 */
public final class PlatformServer {

    private static final String SERVER_URL_PROPERTY = "games.server.url";

    private final HttpServer server;

    /** The store web API: usage logs and the maintenance switch. */
    public final StoreWebApiArea storeWebApi;
    /** The page view counter. */
    public final PageViewArea pageView;
    /** The ad server that the marketing SDK posts to. */
    public final AdServerArea adServer;
    /** The users without a registered profile (User.Check error 2000). */
    public final ProfileArea profile = new ProfileArea();
    /** The optional update screen's servers and its APK files. */
    public final UpdateArea updates;
    /** The sign-in API: tokens, session ids, the sign-in page's codes. */
    public final SignInApiArea signIn;

    /** The security tokens that the mobile API has issued; makeRequest takes only these. */
    private final Set<String> securityTokens = ConcurrentHashMap.newKeySet();

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        new MobileApiArea(this);
        storeWebApi = new StoreWebApiArea(this);
        pageView = new PageViewArea(this);
        adServer = new AdServerArea(this);
        new SandboxLoginArea(this);
        signIn = new SignInApiArea(this);
        updates = new UpdateArea(this);
        new OpenSocialArea(this);
    }

    /** Starts the server on a free loopback port and points the server setting at it. */
    public static PlatformServer start() throws IOException {
        final PlatformServer platform = new PlatformServer();
        platform.server.start();
        System.setProperty(SERVER_URL_PROPERTY, platform.url());
        return platform;
    }

    /** The scheme, host and port of the server, for the server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and clears the server setting. */
    public void stop() {
        System.clearProperty(SERVER_URL_PROPERTY);
        server.stop(0);
    }

    void securityTokenIssued(final String securityToken) {
        securityTokens.add(securityToken);
    }

    boolean isSecurityTokenValid(final String securityToken) {
        return securityToken != null && securityTokens.contains(securityToken);
    }

    /** Registers a handler for every path that starts with the given one. */
    void handle(final String path, final HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                respond(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    static String body(final HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Decodes a query string or a form body ("a=1&b=2") into its parameters. */
    static Map<String, String> params(final String encoded) throws UnsupportedEncodingException {
        final Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (final String pair : encoded.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static Map<String, String> query(final HttpExchange exchange) throws UnsupportedEncodingException {
        return params(exchange.getRequestURI().getRawQuery());
    }

    static void respond(final HttpExchange exchange, final int status, final String contentType, final String body) throws IOException {
        respond(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void respond(final HttpExchange exchange, final int status, final String contentType, final byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        final boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
