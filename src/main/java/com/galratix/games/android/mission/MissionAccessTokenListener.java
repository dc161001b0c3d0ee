package com.galratix.games.android.mission;

/**
 * {@link MissionAccessToken#getAccessToken} の結果通知.<br>
 * Called once, on the caller's thread for a cached token and on a worker thread otherwise.
 */
public interface MissionAccessTokenListener {
    /**
     * アクセストークン取得成功.
     *
     * @param accessToken アクセストークン.
     */
    void onSuccess(String accessToken);

    /**
     * アクセストークン取得失敗.
     *
     * @param errorCode HTTP ステータス, or -1 when there is none.
     */
    void onFailed(int errorCode);
}
