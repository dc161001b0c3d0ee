package com.galratix.games.android.sdk.store.error;

/**
 * 初期化エラー.
 */
public class DmmGamesStoreSdkInitializeException extends RuntimeException {

    /**
     * コンストラクタ.
     */
    public DmmGamesStoreSdkInitializeException() {
    }

    /**
     * コンストラクタ.
     * @param message エラーメッセージ
     */
    public DmmGamesStoreSdkInitializeException(String message) {
        // Unchecked, so it can pass through callers that declare no throws clause.
        super(message);
    }

    /**
     * コンストラクタ.
     * @param message エラーメッセージ
     * @param cause 詳細情報
     */
    public DmmGamesStoreSdkInitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * コンストラクタ.
     * @param cause 詳細情報
     */
    public DmmGamesStoreSdkInitializeException(Throwable cause) {
        super(cause);
    }
}
