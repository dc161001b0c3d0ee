package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's page view counter ({@code /freegame_app_access.php}), which cannot
 * be reached here: it counts each access by app and user id and answers the new count.
 */
public final class PageViewArea {

    private final Map<String, Integer> counts = new HashMap<>();

    PageViewArea(final PlatformServer platform) {
        platform.handle("/freegame_app_access.php", this::access);
    }

    /** How many page views the user has sent for the app. */
    public synchronized int count(final String appId, final String userId) {
        return counts.getOrDefault(appId + "/" + userId, 0);
    }

    private void access(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = PlatformServer.query(exchange);
        final String appId = query.get("app_id");
        final String userId = query.get("user_id");
        if (appId == null || appId.isEmpty() || userId == null || userId.isEmpty() || !"android_app".equals(query.get("device"))) {
            PlatformServer.respond(exchange, 400, "text/plain", "app_id, user_id and device=android_app required");
            return;
        }
        final int count;
        synchronized (this) {
            count = counts.merge(appId + "/" + userId, 1, Integer::sum);
        }
        PlatformServer.respond(exchange, 200, "text/plain", String.valueOf(count));
    }
}
