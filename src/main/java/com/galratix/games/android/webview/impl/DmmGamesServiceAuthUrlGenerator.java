/*
 * Wraps portal page URLs in a through-login redirect. generateAuthUrl picks a format from the
 * URL's host, percent-encodes the whole URL and places it in the path query parameter. The input
 * comes back unchanged when it is null, has no host, has a host outside both portal domains, or
 * fails to encode.
 */
package com.galratix.games.android.webview.impl;

import android.net.Uri;

import com.galratix.games.android.webview.DmmGamesAuthUrlGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * DMMゲームサービス用の独自のauth.urlを生成するクラス.
 */
public class DmmGamesServiceAuthUrlGenerator implements DmmGamesAuthUrlGenerator {

    private static final String AUTH_URL_FORMAT_GENERAL = "https://www.galratix.com/my/-/through/?path=%s";
    private static final String AUTH_URL_FORMAT_ADULT = "https://www.dmm.co.jp/my/-/through/?path=%s";

    private static final String HOST_GENERAL_SUFFIX = "galratix.com";
    private static final String HOST_ADULT_SUFFIX = "dmm.co.jp";

    @Override
    public String generateAuthUrl(String url) {
        String format = getAuthUrlFormat(url);
        if (format == null) {
            return url;
        }

        String encodeUrl;
        try {
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        return String.format(Locale.ENGLISH, format, encodeUrl);
    }

    private static String getAuthUrlFormat(String url) {
        if (url == null) {
            return null;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }

        String host = uri.getHost();
        if (host == null) {
            return null;
        }

        // The general domain is checked first, though no host can end with both suffixes.
        if (isOnDomain(host, HOST_GENERAL_SUFFIX)) {
            return AUTH_URL_FORMAT_GENERAL;
        }

        if (isOnDomain(host, HOST_ADULT_SUFFIX)) {
            return AUTH_URL_FORMAT_ADULT;
        }

        return null;
    }

    /**
     * Whether the host is one of the portal's domains or a subdomain of one.
     */
    public static boolean isPortalHost(String host) {
        return isOnDomain(host, HOST_GENERAL_SUFFIX) || isOnDomain(host, HOST_ADULT_SUFFIX);
    }

    private static boolean isOnDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
