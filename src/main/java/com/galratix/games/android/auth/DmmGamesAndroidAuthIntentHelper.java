/*
 * Defines the contract for the auth helpers that the factory loads. init is called right after
 * construction, getAuthStartIntent then builds the Intent to launch, and checkError and
 * handleActivityResult read the result that activity returns.
 */
package com.galratix.games.android.auth;

import android.content.Context;
import android.content.Intent;

import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

public interface DmmGamesAndroidAuthIntentHelper {
    void init(Context context, DmmGamesSdkSetting sdkSetting);

    /**
     * 認証開始のIntentを取得します。
     */
    Intent getAuthStartIntent(Context context, boolean isGeneral);

    /**
     * startActivityForResult()の結果を確認します。
     */
    DmmGamesAndroidAuthError checkError(Context context, int resultCode, Intent resultData);

    /**
     * startActivityForResult()の結果を確認します。
     */
    DmmGamesAndroidAuthData handleActivityResult(Context context, int resultCode, Intent resultData) throws DmmGamesAndroidAuthFailedException;
}
