package com.galratix.games.android.webview.impl;

import com.galratix.games.android.webview.DmmGamesAuthUrlGenerator;

/**
 * サンドボックス環境用. The sandbox pages read the user from the cookie that the sandbox cookie
 * manager sets, so the URL stays as it is.
 */
public class DmmGamesSandboxAuthUrlGenerator implements DmmGamesAuthUrlGenerator {

    @Override
    public String generateAuthUrl(String url) {
        // Returns the same reference; a null URL comes back null.
        return url;
    }
}
