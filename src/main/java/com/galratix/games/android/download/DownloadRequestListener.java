package com.galratix.games.android.download;

/**
 * ダウンロードリクエストの結果通知. Called on the UI thread when the task ends.
 */
public interface DownloadRequestListener {
    /**
     * ダウンロード成功.
     *
     * @param request リクエスト
     */
    void downloadSuccess(DownloadRequest request);

    /**
     * ダウンロード失敗.
     *
     * @param request リクエスト
     */
    void downloadFailed(DownloadRequest request);
}
