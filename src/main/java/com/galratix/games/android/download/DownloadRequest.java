package com.galratix.games.android.download;

/**
 * ダウンロードリクエスト.
 * What to download, where to save it, and who is told of the result; the task sets the ID when it
 * starts.
 */
public class DownloadRequest {
    /** タスクID. */
    private int id;
    /** ダウンロードURL. */
    private String url;
    /** アプリID. */
    private String appId;
    /** タイトル (shown in the toasts). */
    private String title;
    /** 保存ファイル名. */
    private String fileName;
    /** 保存ディレクトリのパス. */
    private String downloadDirPath;
    /** 完了・失敗の通知先. */
    private DownloadRequestListener listener;

    /**
     * 0 until the task sets it when it starts.
     */
    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    /**
     * No setter checks its value; any field may be null until set.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The name only; the directory comes from downloadDirPath.
     */
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadDirPath() {
        return downloadDirPath;
    }

    public void setDownloadDirPath(final String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
    }

    /**
     * Hears success or failure on the UI thread, as DownloadRequestListener states.
     */
    public DownloadRequestListener getListener() {
        return listener;
    }

    public void setListener(final DownloadRequestListener listener) {
        this.listener = listener;
    }
}
