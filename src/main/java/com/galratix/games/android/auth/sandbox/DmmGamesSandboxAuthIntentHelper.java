/*
 * Builds the intent that opens DmmGamesSandboxAuthActivity and turns that activity's result into
 * DmmGamesAndroidAuthData; init and checkError do nothing.
 */
package com.galratix.games.android.auth.sandbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.games.android.auth.DmmGamesAndroidAuthData;
import com.galratix.games.android.auth.DmmGamesAndroidAuthError;
import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * ログイン画面Activity起動用インテント.
 */
public class DmmGamesSandboxAuthIntentHelper implements DmmGamesAndroidAuthIntentHelper {

    @Override
    public Intent getAuthStartIntent(final Context context, final boolean isGeneral) {
        // A null context gives a null intent, not an exception.
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent(context, DmmGamesSandboxAuthActivity.class);

        // Only an application context gets FLAG_ACTIVITY_NEW_TASK, because Android requires a new
        // task when an activity is started from a context that is not an Activity.
        if (appContext == context) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override
    public DmmGamesAndroidAuthData handleActivityResult(final Context context, final int resultCode, final Intent resultIntent)
        throws DmmGamesAndroidAuthFailedException {

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Close and back both produce RESULT_CANCELED; any other code with a non-null intent
        // counts as success, and missing extras come through as null.
        if (resultCode == Activity.RESULT_CANCELED) {
            throw new DmmGamesAndroidAuthFailedException("");
        }
        if (resultIntent == null) {
            throw new DmmGamesAndroidAuthFailedException("");
        }

        final String uniqueId = resultIntent.getStringExtra(DmmGamesSandboxAuthActivity.BUNDLE_KEY_UNIQUE_ID);
        final String secureId = resultIntent.getStringExtra(DmmGamesSandboxAuthActivity.BUNDLE_KEY_SECURE_ID);

        // The unique id fills the first and third arguments and the secure id the second and
        // fourth; the store helper fills these slots with exploit id, secure id, open id and
        // access token.
        return new DmmGamesAndroidAuthData(
                uniqueId,
                secureId,
                uniqueId,
                secureId);
    }

    @Override
    public DmmGamesAndroidAuthError checkError(final Context context, final int resultCode, final Intent resultIntent) {
        // Always null, so this helper reports no error through this path.
        return null;
    }

    @Override
    public void init(final Context context, final DmmGamesSdkSetting setting) {
    }
}
