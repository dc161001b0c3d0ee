package com.galratix.games.android.webview;

/**
 * The page's {@code setUserId} command hands the user id to this callback.
 */
public interface DmmGamesSetUserIdCallback {
    /**
     * @param userId ユーザID
     */
    void onSetUserId(String userId);
}
