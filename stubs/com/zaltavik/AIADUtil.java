package com.zaltavik;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ad-tracking SDK's helpers that {@link Tasks} calls: the query string, the
 * device's first-contact ("virgin") parameters and the browser.
 */
final class AIADUtil {

    private AIADUtil() {
    }

    static String buildQuery(final Map<String, String> params) {
        final StringBuilder query = new StringBuilder();
        for (final Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** The app and device a first boot comes from, and the URL scheme to return to, if any. */
    static Map<String, String> createVirginParameterAsMap(final Context context, final String scheme) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("package", context.getPackageName());
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        if (scheme != null) {
            params.put("scheme", scheme);
        }
        return params;
    }

    static void openBrowser(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
