package com.galratix.games.android.download;

/**
 * ダウンロードタスクの状態通知. Called on the UI thread.
 */
public interface DownloadTaskListener {
    /**
     * タスク開始前.
     *
     * @param task タスク
     */
    void onPreExecute(DownloadTask task);

    /**
     * タスクのキャンセル.
     *
     * @param task タスク
     */
    void onCancelled(DownloadTask task);

    /**
     * タスク終了.
     *
     * @param task      タスク
     * @param isSuccess true:成功 false:失敗
     */
    void onPostExecute(DownloadTask task, Boolean isSuccess);
}
