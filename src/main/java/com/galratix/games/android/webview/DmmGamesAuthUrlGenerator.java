package com.galratix.games.android.webview;

/**
 * Turns a page URL into the URL that the web view loads with the user's authentication.
 */
public interface DmmGamesAuthUrlGenerator {
    /**
     * @param url URL
     * @return the URL to load
     */
    String generateAuthUrl(String url);
}
