package com.zaltavik;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad-tracking SDK's HTTP client: posts JSON to a path of the ad server.
 */
final class HttpDispatcher {

    private HttpDispatcher() {
    }

    /** Returns the status and the reply's {@code do_sync} flag, or null when no reply came. */
    static ResponseModel dispatchPost(final Context context, final String path, final String json) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(AIADSDK.getInstance().mBaseUrl + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                final int code = connection.getResponseCode();
                final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                final String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                final JsonObject reply = body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject();
                return new ResponseModel(code, reply != null && reply.has("do_sync") && reply.get("do_sync").getAsBoolean());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            __Log.w("post " + path + " failed: " + e);
            return null;
        }
    }
}
