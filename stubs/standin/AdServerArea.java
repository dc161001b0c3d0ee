package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ad-tracking server, which cannot be reached here: it takes the events that the
 * ad SDK's tasks post ({@code /boot}, {@code /multi_boot}, {@code /signup}, {@code /spend}), keeps
 * each with its path, and asks an app that boots for the first time to sync ({@code do_sync}).
 */
public final class AdServerArea {

    /** An event as it arrived: the path it was posted to and its JSON body. */
    public static final class Event {
        public final String path;
        public final JsonObject body;

        Event(final String path, final JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();

    private final List<Event> events = new ArrayList<>();
    private final Set<String> bootedPackages = new HashSet<>();

    AdServerArea(final PlatformServer platform) {
        for (final String path : new String[] {"/boot", "/multi_boot", "/signup", "/spend"}) {
            platform.handle(path, this::event);
        }
    }

    /** The events received so far, in order. */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    private void event(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final JsonObject body = GSON.fromJson(PlatformServer.body(exchange), JsonObject.class);
        final boolean boot = path.endsWith("boot");
        final String required = boot ? "event_ids" : path.equals("/spend") ? "amount" : "member_id";
        final JsonObject answer = new JsonObject();
        if (body == null || !body.has("package") || !body.has(required) || !boot && !body.has("event_id")) {
            answer.addProperty("error", "package, event id and " + required + " required");
            PlatformServer.respond(exchange, 400, "application/json", GSON.toJson(answer));
            return;
        }
        synchronized (this) {
            events.add(new Event(path, body));
            answer.addProperty("do_sync", boot && bootedPackages.add(body.get("package").getAsString()));
        }
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }
}
