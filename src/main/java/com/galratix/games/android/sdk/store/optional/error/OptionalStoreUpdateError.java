/*
 * Enumerates the error cases of the optional store-update SDK. Each case carries a numeric code, a
 * string resource for its message, a flag saying whether the message also takes an extended code,
 * and a flag saying whether the case can be retried. The constructors chain down to the
 * four-argument one and default both flags to false. The two getErrorMessage overloads forward to
 * each other based on the extended-code flag, so callers may use either one.
 */
package com.galratix.games.android.sdk.store.optional.error;

import android.content.Context;

import androidx.annotation.StringRes;

import com.galratix.games.android.sdk.store.optional.internal.R;

/**
 * オプション機能:ストアアップデートsdkのエラー
 */
public enum OptionalStoreUpdateError {
    /**
     * アクティビティでSDKが初期化されていない場合のエラー
     */
    SDK_NOT_INITIALIZED_AT_ACTIVITY(90000, R.string.error_optional_sdk_not_initialized),

    /**
     * フラグメントでSDKが初期化されていない場合のエラー
     */
    SDK_NOT_INITIALIZED_AT_FRAGMENT(90001, R.string.error_optional_sdk_not_initialized),

    /**
     * 設定情報が存在しない場合のエラー
     */
    SETTING_IS_NULL(90002, R.string.error_optional_sdk_not_initialized),

    /**
     * アクセストークン取得エラー
     */
    ACCESS_TOKEN_FAILED(true, 90003, R.string.error_optional_access_token_failed, true),

    /**
     * ダウンロードURL取得APIの実行結果(Future)がnullの場合のエラー
     */
    APK_DETAIL_FUTURE_NULL(90004, R.string.error_optional_system),

    /**
     * ダウンロードURL取得APIのエラー
     */
    APK_DETAIL_ERROR_API(true, 90005, R.string.error_optional_apk_detail_api_error),

    /**
     * ダウンロードURL取得APIの通信エラー
     */
    APK_DETAIL_NETWORK_ERROR(90006, R.string.error_optional_network, true),

    /**
     * ダウンロードURL取得APIのレスポンスのステータスコードがエラーの場合のエラー
     */
    APK_DETAIL_HTTP_STATUS(true, 90007, R.string.error_optional_apk_detail_http_status_error),

    /**
     * ダウンロードURL取得APIのレスポンスモデルがnullの場合のエラー
     */
    APK_DETAIL_MODEL_NULL(90008, R.string.error_optional_apk_detail_error),

    /**
     * ダウンロードURL取得APIのレスポンスモデルのBODYがnullの場合のエラー
     */
    APK_DETAIL_BODY_NULL(90009, R.string.error_optional_apk_detail_error),

    /**
     * ダウンロードURL取得APIのその他システムエラー
     */
    APK_DETAIL_EXCEPTION(90010, R.string.error_optional_system),

    /**
     * ダウンロード時にネットワークが未接続だった場合のエラー
     */
    APK_DOWNLOAD_DISCONNECTED(90011, R.string.error_optional_network_disconnect, true),

    /**
     * ダウンロードタスクの最大登録数を超えた場合のエラー
     */
    APK_DOWNLOAD_TASK_MAX(90012, R.string.error_optional_system),

    /**
     * ダウンロードに失敗した時のエラー
     */
    APK_DOWNLOAD_FAILED(90013, R.string.error_optional_apk_download_failed, true),

    /**
     * バナー情報取得APIの実行結果(Future)がnullの場合のエラー
     */
    FLEXIBLE_BANNER_FUTURE_NULL(90014, -1),

    /**
     * バナー情報取得APIのエラー
     */
    FLEXIBLE_BANNER_ERROR_API(90015, -1),

    /**
     * バナー情報取得APIの通信エラー
     */
    FLEXIBLE_BANNER_NETWORK_ERROR(90016, -1),

    /**
     * バナー情報取得APIのレスポンスのステータスコードがエラーの場合のエラー
     */
    FLEXIBLE_BANNER_HTTP_STATUS(90017, -1),

    /**
     * バナー情報取得APIのレスポンスモデルがnullの場合のエラー
     */
    FLEXIBLE_BANNER_MODEL_NULL(90018, -1),

    /**
     * バナー情報取得APIのレスポンスモデルのBODYのバナーリストがnullの場合のエラー
     */
    FLEXIBLE_BANNER_LIST_NULL(90019, -1);


    /**
     * When true, the message resource is formatted with both errorCode and an extended code. Only
     * ACCESS_TOKEN_FAILED, APK_DETAIL_ERROR_API and APK_DETAIL_HTTP_STATUS set it.
     */
    private final boolean isExtendErrorCodeRequires;
    private final int errorCode;
    /**
     * A value of -1 marks a case with no message. Every FLEXIBLE_BANNER_* constant uses it, so
     * getErrorMessage(Context) returns null for them.
     */
    @StringRes
    private final int errorMessageResId;
    /**
     * True only for ACCESS_TOKEN_FAILED, APK_DETAIL_NETWORK_ERROR, APK_DOWNLOAD_DISCONNECTED and
     * APK_DOWNLOAD_FAILED.
     */
    private final boolean isRetryError;

    /**
     * Used by cases without an extended code that still set the retry flag.
     */
    OptionalStoreUpdateError(int errorCode, @StringRes int errorMessageResId, boolean isRetryError) {
        this(false, errorCode, errorMessageResId, isRetryError);
    }

    OptionalStoreUpdateError(int errorCode, @StringRes int errorMessageResId) {
        this(errorCode, errorMessageResId, false);
    }

    /**
     * The only constructor that assigns fields; every other constructor ends here.
     */
    OptionalStoreUpdateError(boolean isExtendErrorCodeRequires, int errorCode, @StringRes int errorMessageResId, boolean isRetryError) {
        this.isExtendErrorCodeRequires = isExtendErrorCodeRequires;
        this.errorCode = errorCode;
        this.errorMessageResId = errorMessageResId;
        this.isRetryError = isRetryError;
    }

    OptionalStoreUpdateError(boolean isExtendErrorCodeRequires, int errorCode, @StringRes int errorMessageResId) {
        this(isExtendErrorCodeRequires, errorCode, errorMessageResId, false);
    }


    public String getErrorMessage(Context context) {
        // Extended cases delegate with -1 as the extended code. That call takes its own extended
        // branch, so the recursion stops after one hop; for example, ACCESS_TOKEN_FAILED is
        // formatted with 90003 and -1.
        if (isExtendErrorCodeRequires) {
            return getErrorMessage(context, -1);
        }

        if (context != null && errorMessageResId != -1) {
            // errorCode is supplied as the first format argument. A null context or a -1 resource
            // gives null.
            return context.getString(errorMessageResId, errorCode);
        }
        return null;
    }

    public String getErrorMessage(Context context, int extendErrorCode) {
        // Non-extended cases build the base message and append the extended code. For example,
        // SETTING_IS_NULL with 42 yields its message followed by ": (42)".
        if (!isExtendErrorCodeRequires) {
            return getErrorMessage(context) + ": (" + extendErrorCode + ")";
        }

        if (context != null && errorMessageResId != -1) {
            // Both codes are passed as format arguments, the fixed code first and the extended
            // code second.
            return context.getString(errorMessageResId, errorCode, extendErrorCode);
        }
        return null;
    }

    public boolean isRetryError() {
        return isRetryError;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
