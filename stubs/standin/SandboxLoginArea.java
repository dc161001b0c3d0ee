package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's sandbox login API ({@code /sp/api/android}), which cannot be reached
 * here. It takes the form that {@code SandboxLoginApi} posts ({@code message=Auth.LoginSmartPhone},
 * {@code params} as JSON), signs in the one sandbox test account below and answers its unique and
 * secure ids, derived from the login id; any other pair gets the API's error shape
 * ({@code event} false, an {@code error} code, no {@code data}).
 */
public final class SandboxLoginArea {

    /** The sandbox test account that the stand-in accepts. */
    public static final String USER_ID = "sandbox-tester@example.com";
    public static final String PASSWORD = "sandbox-pass";

    private static final Gson GSON = new Gson();

    SandboxLoginArea(final PlatformServer platform) {
        platform.handle("/sp/api/android", exchange -> {
            final Map<String, String> form = PlatformServer.params(PlatformServer.body(exchange));
            final JsonObject params = GSON.fromJson(form.getOrDefault("params", "{}"), JsonObject.class);
            final String loginId = params.has("loginId") ? params.get("loginId").getAsString() : "";
            final String password = params.has("password") ? params.get("password").getAsString() : "";
            final JsonObject answer = new JsonObject();
            if (!"Auth.LoginSmartPhone".equals(form.get("message"))) {
                answer.addProperty("event", false);
                answer.addProperty("error", "unknown_message");
            } else if (USER_ID.equals(loginId) && PASSWORD.equals(password)) {
                final JsonObject data = new JsonObject();
                data.addProperty("uniqueId", derive("unique", loginId));
                data.addProperty("secureId", derive("secure", loginId));
                answer.addProperty("event", true);
                answer.add("data", data);
            } else {
                answer.addProperty("event", false);
                answer.addProperty("error", loginId.isEmpty() || password.isEmpty() ? "empty_login" : "login_failed");
            }
            PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
        });
    }

    /** A stable id for the login id: the same account always gets the same ids. */
    static String derive(final String kind, final String loginId) {
        return UUID.nameUUIDFromBytes((kind + ":" + loginId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
