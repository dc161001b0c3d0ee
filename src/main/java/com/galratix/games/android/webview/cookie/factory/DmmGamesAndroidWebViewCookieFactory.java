package com.galratix.games.android.webview.cookie.factory;

import com.galratix.games.android.webview.cookie.base.DmmGamesAndroidWebViewCookieManager;
import com.galratix.games.android.webview.cookie.sandbox.DmmGamesAndroidWebViewSandboxCookieManager;
import com.galratix.games.android.webview.cookie.service.DmmGamesAndroidWebViewServiceCookieManager;

/**
 * Picks the cookie manager of a development mode.
 */
public final class DmmGamesAndroidWebViewCookieFactory {

    /**
     * Static factory only; never instantiated.
     */
    private DmmGamesAndroidWebViewCookieFactory() {
    }

    /**
     * @param developmentModeName the mode's name; "SANDBOX" (any case) gives the sandbox manager,
     *                            anything else or null the service manager
     * @return the cookie manager, never null
     */
    public static DmmGamesAndroidWebViewCookieManager getCookieManager(final String developmentModeName) {
        // Called on the literal, so a null mode name is simply false and falls through to the
        // service manager.
        if ("SANDBOX".equalsIgnoreCase(developmentModeName)) {
            return new DmmGamesAndroidWebViewSandboxCookieManager();
        }
        // Every call returns a new manager instance.
        return new DmmGamesAndroidWebViewServiceCookieManager();
    }
}
