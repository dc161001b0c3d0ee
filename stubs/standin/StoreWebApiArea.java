package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's store web API, which cannot be reached here: the usage log
 * ({@code POST /log/sdk/usage}, refused without both {@code STORE-API-AUTH-*} headers; each log is
 * kept with its signature header) and the maintenance notice ({@code GET /maintenance?group=sdk}),
 * which announces no maintenance unless a test's own {@link #setMaintenance} call switches it on.
 */
public final class StoreWebApiArea {

    /** A usage log as it arrived: its JSON body and the HMAC header sent with it. */
    public static final class UsageLog {
        public final String body;
        public final String authId;
        public final String authKey;

        UsageLog(final String body, final String authId, final String authKey) {
            this.body = body;
            this.authId = authId;
            this.authKey = authKey;
        }
    }

    private static final Gson GSON = new Gson();

    private final List<UsageLog> usageLogs = new ArrayList<>();
    private JsonObject maintenance;

    StoreWebApiArea(final PlatformServer platform) {
        platform.handle("/log/sdk/usage", this::usageLog);
        platform.handle("/maintenance", this::maintenance);
    }

    /** Switches the SDK group's maintenance on with its title and description, or off with null. */
    public synchronized void setMaintenance(final String title, final String description) {
        maintenance = null;
        if (title != null) {
            maintenance = new JsonObject();
            maintenance.addProperty("title", title);
            maintenance.addProperty("description", description);
        }
    }

    /** The usage logs received so far, in order. */
    public synchronized List<UsageLog> usageLogs() {
        return new ArrayList<>(usageLogs);
    }

    private void usageLog(final HttpExchange exchange) throws IOException {
        final String body = PlatformServer.body(exchange);
        final String authId = exchange.getRequestHeaders().getFirst("STORE-API-AUTH-ID");
        final String authKey = exchange.getRequestHeaders().getFirst("STORE-API-AUTH-KEY");
        final JsonObject answer = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod()) || authId == null || authKey == null) {
            answer.addProperty("error", "STORE-API-AUTH-ID and STORE-API-AUTH-KEY required");
            PlatformServer.respond(exchange, 401, "application/json", GSON.toJson(answer));
            return;
        }
        synchronized (this) {
            usageLogs.add(new UsageLog(body, authId, authKey));
            answer.addProperty("id", usageLogs.size());
        }
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private void maintenance(final HttpExchange exchange) throws IOException {
        final JsonObject answer = new JsonObject();
        synchronized (this) {
            if ("sdk".equals(PlatformServer.query(exchange).get("group")) && maintenance != null) {
                answer.add("maintenance", maintenance);
            }
        }
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }
}
