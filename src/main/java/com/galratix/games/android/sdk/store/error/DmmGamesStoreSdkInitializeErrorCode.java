package com.galratix.games.android.sdk.store.error;

import android.content.Context;

import com.galratix.games.android.sdk.store.internal.R;

/**
 * エラーコード定義ENUM.
 */
public enum DmmGamesStoreSdkInitializeErrorCode {

    /** コンフィグ取得処理実行エラー. */
    CONFIG_GET_EXECUTION(10000, R.string.error_application_info),
    /** コンフィグ取得処理中断エラー. */
    CONFIG_GET_INTERRUPTED(10001, R.string.error_application_info),
    /** コンフィグ取得処理実行結果ステータスNG. */
    CONFIG_GET_HTTP_STATUS(10002, R.string.error_application_info),
    /** コンフィグ取得処理実行結果null. */
    CONFIG_GET_API_RESULT_NONE(10003, R.string.error_application_info),
    /** コンフィグ取得処理失敗. */
    CONFIG_GET_API_FAILED(10004, R.string.error_application_info),
    /** コンフィグ取得処理エラー. */
    CONFIG_GET_FATAL(10005, R.string.error_application_info),

    /** ユーザ所持チェック処理実行エラー. */
    USER_CHECK_EXECUTION(10010, R.string.error_user_info),
    /** ユーザ所持チェック処理中断エラー. */
    USER_CHECK_INTERRUPTED(10011, R.string.error_user_info),
    /** ユーザ所持チェック処理実行結果ステータスNG. */
    USER_CHECK_HTTP_STATUS(10012, R.string.error_user_info),
    /** ユーザ所持チェック処理実行結果null. */
    USER_CHECK_API_RESULT_NONE(10013, R.string.error_user_info),
    /** ユーザ所持チェック処理失敗. */
    USER_CHECK_API_FAILED(10014, R.string.error_user_info),
    /** ユーザ所持チェック処理エラー. */
    USER_CHECK_FATAL(10015, R.string.error_user_info),

    /** プロフィール登録画面エラー.  */
    PROFILE_REGISTER_CANCEL(10020, R.string.error_profile_register_cancel),

    /** ログインに失敗(キャンセル). */
    LOGIN_CANCEL(10030, R.string.error_login_cancel),
    /** ログインに失敗(失敗). */
    LOGIN_FAILED(10031, R.string.error_login_failed),



    /** STOREメンテナンスエラー. */
    MAINTENANCE(19998, -1),
    /** 致命的エラー. */
    FATAL(19999, -1),
    /**
     * Codes are grouped in blocks of ten per step (config 10000s, user check 10010s, profile
     * 10020, login 10030s); keep new entries inside their step's block and below 19998.
     */
    ;

    /** エラーコード．. */
    public final int errorCode;
    /** エラーメッセージのリソースID. */
    public final int errorStringResId;

    /**
     * コンストラクタ.
     * @param errorCode エラーコード
     * @param errorStringResId エラーメッセージリソースID
     */
    DmmGamesStoreSdkInitializeErrorCode(int errorCode, int errorStringResId) {
        // The numeric code is what callers read back, so it must stay unique across all constants.
        this.errorCode = errorCode;
        // -1 marks constants that carry no message resource; MAINTENANCE and FATAL use it.
        this.errorStringResId = errorStringResId;
    }

    /**
     * エラーメッセージ取得.
     * @param context コンテキスト
     * @return エラーメッセージ
     */
    public String getErrorString(Context context) {
        // A null context, or a constant without a message (MAINTENANCE, FATAL), yields an empty
        // string instead of failing, so callers can always build a message.
        if (context == null || this.errorStringResId == -1) {
            return "";
        }
        return context.getString(this.errorStringResId);
    }

    /**
     * エラーコード取得.
     * @return エラーコード
     */
    public int getErrorCode() {
        return this.errorCode;
    }
}
