/*
 * Turns the result returned by the store app into DmmGamesAndroidAuthData. getAuthStartIntent
 * builds the launch intent through DmmGamesAndroidStoreUtil, and the caller passes the activity
 * result back to handleActivityResult. That method throws on a missing context, missing data or
 * cancellation, and otherwise copies four string extras into the auth data. init does nothing and
 * checkError always returns null, so failures surface only as exceptions.
 */
package com.galratix.games.android.auth.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.games.android.auth.DmmGamesAndroidAuthData;
import com.galratix.games.android.auth.DmmGamesAndroidAuthError;
import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * デジゲーストア アプリ側から返される情報によりログイン結果を処理.
 */
public class DmmGamesStoreAuthIntentHelper implements DmmGamesAndroidAuthIntentHelper {

    /**
     * DMMゲームストアから返却されるopen_id.
     */
    public static final String RESULT_KEY_OPEN_ID = "com.galratix.app.store.dmmOpenId";

    /**
     * DMMゲームストアから返却されるaccess_token.
     */
    public static final String RESULT_KEY_ACCESS_TOKEN = "com.galratix.app.store.dmmAccessToken";

    /**
     * DMMゲームストアから返却されるexploit_id.
     */
    public static final String RESULT_KEY_EXPLOIT_ID = "exploitIdFromPortalApp";

    /**
     * DMMゲームストアから返却されるsecure_id.
     */
    public static final String RESULT_KEY_SECURE_ID = "secureIdFromPortalApp";

    /**
     * 返却エントリから取得されるエラーメッセージ.
     */
    public static final String RESULT_KEY_ERROR_MESSAGE = "loginErrorMessageFromPortalApp";

    /**
     * Nothing to set up, because this helper keeps no state.
     */
    @Override
    public void init(final Context context, final DmmGamesSdkSetting setting) {
    }

    @Override
    public Intent getAuthStartIntent(final Context context, final boolean isGeneral) {
        // The flag is inverted when passed on: the store call takes whether the site is adult.
        return DmmGamesAndroidStoreUtil.getGamesStoreAuthIntent(context, !isGeneral);
    }
    @Override
    public DmmGamesAndroidAuthData handleActivityResult(final Context context,
            final int resultCode, final Intent intent) throws DmmGamesAndroidAuthFailedException {
        // デジゲーストアから返ってくる情報よりログイン結果の処理分け
        if (context == null) {
            // A null context is a caller error rather than an auth failure, so it throws an
            // unchecked exception instead of DmmGamesAndroidAuthFailedException.
            throw new IllegalArgumentException();
        }
        if (intent == null) {
            // A result without data, such as backing out of the store app, is an auth failure,
            // as in the sandbox helper.
            throw new DmmGamesAndroidAuthFailedException("");
        }

        // 1. レスポンスコードよる判断
        if (resultCode == Activity.RESULT_CANCELED) {
            // ログインキャンセル
            final String message = intent.getStringExtra(RESULT_KEY_ERROR_MESSAGE);
            // The message is whatever the store put under RESULT_KEY_ERROR_MESSAGE, and it is null
            // when that extra is absent; the null-intent check above guarantees there is an intent
            // to read.
            throw new DmmGamesAndroidAuthFailedException(message);
        }

        // Any result code other than RESULT_CANCELED counts as success, and each extra missing
        // from the intent is passed on as null.
        final String exploitId = intent.getStringExtra(RESULT_KEY_EXPLOIT_ID);
        final String secureId = intent.getStringExtra(RESULT_KEY_SECURE_ID);
        final String openId = intent.getStringExtra(RESULT_KEY_OPEN_ID);
        final String accessToken = intent.getStringExtra(RESULT_KEY_ACCESS_TOKEN);

        // The arguments go in the order exploit id, secure id, open id, access token.
        return new DmmGamesAndroidAuthData(
                exploitId,
                secureId,
                openId,
                accessToken);
    }

    /**
     * Callers never get a DmmGamesAndroidAuthError from this helper.
     */
    @Override
    public DmmGamesAndroidAuthError checkError(
            final Context context, final int resultCode, final Intent intent) {
        // エラーは確認せず、NULLを返す
        return null;
    }
}
