package com.galratix.games.android.download;

/**
 * ダウンロードのエラーステータス.
 */
public enum ErrorStatus {
    /** エラーなし. */
    NONE,
    /** 通信エラー. */
    CONNECT,
    /** 空き容量不足. */
    STORAGE,
    /** システムエラー. */
    SYSTEM,
}
