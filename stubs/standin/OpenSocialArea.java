package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's OpenSocial REST API (under {@link #REST}) and its makeRequest proxy
 * ({@code /gadgets/makeRequest}), which cannot be reached here. Every request must carry an OAuth
 * header with the registered app's consumer key and a signature; "@me" is the requestor id the
 * header names, and the calls that act for a user need the user's token. Answers are computed from
 * the request: people and their friends derived from the guid, thumbnails per app and person,
 * inspection texts and payments kept per app while the server runs, makeRequest answering as the
 * game's server would with what it was sent, and HTTP 500 to a security token that the mobile API
 * did not issue.
 */
public final class OpenSocialArea {

    /** The OpenSocial REST base path on the stand-in. */
    public static final String REST = "/social/rest";

    private static final Gson GSON = new Gson();

    private final PlatformServer platform;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Inspection texts by app id, then text id. */
    private final Map<String, Map<String, JsonObject>> inspections = new LinkedHashMap<>();
    /** Payments by payment id. */
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();

    OpenSocialArea(final PlatformServer platform) {
        this.platform = platform;
        platform.handle(REST + "/", this::rest);
        platform.handle("/gadgets/makeRequest", this::makeRequest);
    }

    private void rest(final HttpExchange exchange) throws IOException {
        final Map<String, String> oauth = oauth(exchange);
        if (oauth == null) {
            error(exchange, 401, "OAuth signature required");
            return;
        }
        final String[] path = exchange.getRequestURI().getPath().substring(REST.length() + 1).split("/");
        final String method = exchange.getRequestMethod();
        final Map<String, String> query = PlatformServer.query(exchange);
        final boolean userToken = !oauth.getOrDefault("oauth_token", "").isEmpty();
        final String viewer = path.length > 1 && "@me".equals(path[1]) ? oauth.get("xoauth_requestor_id") : (path.length > 1 ? path[1] : null);
        if (viewer == null && !"inspection".equals(path[0]) && !"thumbnail".equals(path[0])) {
            error(exchange, 401, "No requestor for @me");
            return;
        }
        synchronized (this) {
            switch (path[0]) {
                case "people":
                    people(exchange, viewer, path.length > 2 ? path[2] : "@self", query);
                    return;
                case "thumbnail":
                    final JsonArray thumbnails = new JsonArray();
                    for (final String pid : path.length > 2 ? path[2].split(",") : new String[0]) {
                        final JsonObject thumbnail = new JsonObject();
                        thumbnail.addProperty("id", pid);
                        thumbnail.addProperty("url", platform.url() + "/thumbnail/" + path[1] + "/" + pid + ".png?size=" + query.getOrDefault("size", "medium"));
                        thumbnails.add(thumbnail);
                    }
                    entry(exchange, thumbnails);
                    return;
                case "ignorelist":
                    final JsonArray ignored = new JsonArray();
                    for (final String id : Arrays.asList(viewer + "8", viewer + "9")) {
                        if (path.length < 4 || path[3].equals(id)) {
                            final JsonObject item = new JsonObject();
                            item.addProperty("id", viewer);
                            item.addProperty("ignorelistId", id);
                            ignored.add(item);
                        }
                    }
                    list(exchange, ignored, query);
                    return;
                case "activities":
                case "messages":
                case "payment":
                    if ("payment".equals(path[0]) && "GET".equals(method)) {
                        final JsonObject payment = path.length > 4 ? payments.get(path[4]) : null;
                        if (payment == null || !payment.get("appId").getAsString().equals(path[3])) {
                            error(exchange, 404, "No such payment");
                        } else {
                            entry(exchange, payment);
                        }
                        return;
                    }
                    if (!userToken) {
                        error(exchange, 401, "User token required");
                        return;
                    }
                    post(exchange, path, viewer, GSON.fromJson(PlatformServer.body(exchange), JsonObject.class));
                    return;
                case "inspection":
                    inspection(exchange, method, path, oauth, userToken);
                    return;
                default:
                    error(exchange, 404, "Unknown API " + path[0]);
            }
        }
    }

    private void people(final HttpExchange exchange, final String viewer, final String selector, final Map<String, String> query) throws IOException {
        final List<String> fields = query.containsKey("fields") ? Arrays.asList(query.get("fields").split(",")) : null;
        if ("@self".equals(selector)) {
            entry(exchange, person(viewer, fields));
            return;
        }
        final List<String> ids = new ArrayList<>();
        if ("@all".equals(selector)) {
            ids.add(viewer);
        }
        for (int i = 1; i <= 3; i++) {
            ids.add(viewer + i);
        }
        final JsonArray people = new JsonArray();
        for (final String id : ids) {
            final JsonObject person = person(id, null);
            final String filterBy = query.get("filterBy");
            if (filterBy == null || !person.has(filterBy) || person.get(filterBy).getAsString().equals(query.get("filterValue"))) {
                people.add(person(id, fields));
            }
        }
        list(exchange, people, query);
    }

    /** A person derived from the id; only the asked fields (and the id) when fields are given. */
    private JsonObject person(final String id, final List<String> fields) {
        final JsonObject person = new JsonObject();
        person.addProperty("id", id);
        person.addProperty("nickname", "user" + id);
        person.addProperty("displayName", "User " + id);
        person.addProperty("hasApp", (id.charAt(id.length() - 1) & 1) == 1);
        person.addProperty("thumbnailUrl", platform.url() + "/thumbnail/" + id + ".png");
        if (fields != null) {
            person.keySet().removeIf(key -> !"id".equals(key) && !fields.contains(key));
        }
        return person;
    }

    /** Creates an activity, a message or a payment from the posted body. */
    private void post(final HttpExchange exchange, final String[] path, final String viewer, final JsonObject body) throws IOException {
        final JsonObject entry = body == null ? new JsonObject() : body.deepCopy();
        entry.addProperty("id", String.valueOf(nextId.getAndIncrement()));
        entry.addProperty("userId", viewer);
        if ("activities".equals(path[0]) && !entry.has("title")) {
            error(exchange, 400, "title required");
            return;
        }
        if ("messages".equals(path[0])) {
            if (!entry.has("recipients") || entry.getAsJsonArray("recipients").size() == 0) {
                error(exchange, 400, "recipients required");
                return;
            }
            entry.addProperty("msgCollId", path[2]);
        }
        if ("payment".equals(path[0])) {
            final JsonArray items = entry.has("paymentItems") ? entry.getAsJsonArray("paymentItems") : new JsonArray();
            if (items.size() == 0) {
                error(exchange, 400, "paymentItems required");
                return;
            }
            final String paymentId = "pay" + entry.remove("id").getAsString();
            int total = 0;
            for (final JsonElement item : items) {
                total += item.getAsJsonObject().get("unitPrice").getAsInt() * item.getAsJsonObject().get("quantity").getAsInt();
            }
            entry.addProperty("paymentId", paymentId);
            entry.addProperty("appId", path[3]);
            // Ordered, not paid: the stand-in executes no payment, so it has no executedTime.
            entry.addProperty("status", 1);
            entry.addProperty("transactionUrl", platform.url() + "/payment/transaction?paymentId=" + paymentId + "&amount=" + total);
            entry.addProperty("orderedTime", String.valueOf(System.currentTimeMillis()));
            payments.put(paymentId, entry);
        }
        entry(exchange, entry);
    }

    private void inspection(final HttpExchange exchange, final String method, final String[] path, final Map<String, String> oauth,
            final boolean userToken) throws IOException {
        final Map<String, JsonObject> texts = inspections.computeIfAbsent(path[1], app -> new LinkedHashMap<>());
        if (!"GET".equals(method) && !userToken) {
            error(exchange, 401, "User token required");
            return;
        }
        final String now = String.valueOf(System.currentTimeMillis());
        if ("POST".equals(method)) {
            final JsonObject text = GSON.fromJson(PlatformServer.body(exchange), JsonObject.class);
            text.addProperty("textId", String.valueOf(nextId.getAndIncrement()));
            text.addProperty("appId", path[1]);
            text.addProperty("authorId", oauth.get("xoauth_requestor_id"));
            text.addProperty("ownerId", oauth.get("xoauth_requestor_id"));
            text.addProperty("status", "0");
            text.addProperty("ctime", now);
            text.addProperty("mtime", now);
            texts.put(text.get("textId").getAsString(), text);
            entry(exchange, text);
            return;
        }
        final JsonArray found = new JsonArray();
        for (final String textId : path.length > 2 ? path[2].split(",") : new String[0]) {
            final JsonObject text = "DELETE".equals(method) ? texts.remove(textId) : texts.get(textId);
            if (text != null) {
                if ("PUT".equals(method)) {
                    text.add("data", GSON.fromJson(PlatformServer.body(exchange), JsonObject.class).get("data"));
                    text.addProperty("mtime", now);
                }
                found.add(text);
            }
        }
        if (found.size() == 0) {
            error(exchange, 404, "No such text");
        } else {
            entry(exchange, found);
        }
    }

    private void makeRequest(final HttpExchange exchange) throws IOException {
        final Map<String, String> oauth = oauth(exchange);
        final Map<String, String> query = PlatformServer.query(exchange);
        if (oauth == null) {
            error(exchange, 401, "OAuth signature required");
            return;
        }
        if (!platform.isSecurityTokenValid(query.get("st"))) {
            error(exchange, 500, "Security token is stale");
            return;
        }
        // The game's server is not rebuilt: the proxied reply tells what the proxy was sent.
        final JsonObject body = new JsonObject();
        body.addProperty("method", query.get("httpMethod"));
        body.addProperty("viewer", oauth.get("xoauth_requestor_id"));
        body.add("postData", GSON.toJsonTree(PlatformServer.params(query.get("postData"))));
        final JsonObject proxied = new JsonObject();
        proxied.addProperty("rc", 200);
        proxied.add("headers", new JsonObject());
        proxied.addProperty("body", GSON.toJson(body));
        final JsonObject answer = new JsonObject();
        answer.add(query.get("url"), proxied);
        PlatformServer.respond(exchange, 200, "application/json", "throw 1; " + GSON.toJson(answer));
    }

    /** The OAuth header's parameters, or null when the request is not signed for the registered app. */
    private static Map<String, String> oauth(final HttpExchange exchange) {
        final Map<String, String> params = MobileApiArea.oauthHeader(exchange);
        // Only the consumer key and the presence of oauth_signature are checked here. Unlike an
        // OAuth 1.0 provider, which verifies the signature against the request and the secrets,
        // this stub never computes or compares it, so any signature value passes. It also does not
        // check the timestamp or the nonce. Likewise, rest treats any non-empty oauth_token as a
        // user token without checking that it was issued.
        return params != null && MobileApiArea.CONSUMER_KEY.equals(params.get("oauth_consumer_key")) && params.containsKey("oauth_signature") ? params : null;
    }

    /** A page of the list, by the query's startIndex (from 0) and count. */
    private static void list(final HttpExchange exchange, final JsonArray all, final Map<String, String> query) throws IOException {
        final int start = Math.min(Integer.parseInt(query.getOrDefault("startIndex", "0")), all.size());
        final int count = Math.min(Integer.parseInt(query.getOrDefault("count", String.valueOf(all.size()))), all.size() - start);
        final JsonArray page = new JsonArray();
        for (int i = start; i < start + count; i++) {
            page.add(all.get(i));
        }
        final JsonObject answer = new JsonObject();
        answer.add("entry", page);
        answer.addProperty("totalResults", all.size());
        answer.addProperty("startIndex", start);
        answer.addProperty("itemsPerPage", count);
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static void entry(final HttpExchange exchange, final JsonElement entry) throws IOException {
        final JsonObject answer = new JsonObject();
        answer.add("entry", entry);
        PlatformServer.respond(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static void error(final HttpExchange exchange, final int status, final String message) throws IOException {
        final JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        PlatformServer.respond(exchange, status, "application/json", GSON.toJson(answer));
    }
}
