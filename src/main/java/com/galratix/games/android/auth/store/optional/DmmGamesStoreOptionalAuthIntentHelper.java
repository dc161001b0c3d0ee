/*
 * Extends the store auth helper so that when the games store app is not installed, sign-in runs
 * through DmmGamesStoreOptionalAuthActivity instead. init configures DMMAuthSDK once per process,
 * then always runs the parent init. getAuthStartIntent and checkError defer to the parent when the
 * store app is installed; otherwise they build the intent for this module's activity and read its
 * result extras back.
 */
package com.galratix.games.android.auth.store.optional;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.android.lib.auth.Config;
import com.galratix.android.lib.auth.DMMAuthSDK;
import com.galratix.android.lib.auth.WebPageOption;
import com.galratix.games.android.auth.DmmGamesAndroidAuthError;
import com.galratix.games.android.auth.store.DmmGamesStoreAuthIntentHelper;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.ArrayList;
import java.util.List;

public class DmmGamesStoreOptionalAuthIntentHelper extends DmmGamesStoreAuthIntentHelper {

    /**
     * 10 × 1000 = 10000 ms, the fallback for both the connect and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10 * 1000;
    /**
     * Built once in the static block and handed to every Config.
     */
    private static final List<WebPageOption> WEB_PAGE_OPTIONS;

    static {
        WEB_PAGE_OPTIONS = new ArrayList<WebPageOption>();
        WEB_PAGE_OPTIONS.add(WebPageOption.SNS_AUTH_LINK);
        WEB_PAGE_OPTIONS.add(WebPageOption.MEMBER_REGISTRATION_LINK);
    }

    /**
     * Static, so shared by all helper instances; read and written only under the class lock in
     * init.
     */
    private static boolean isAuthSDKInitialized = false;

    @Override
    public void init(Context context, DmmGamesSdkSetting setting) {
        // The class lock lets only one caller run DMMAuthSDK.init even if init is called
        // concurrently or on several instances; later calls skip it.
        synchronized (DmmGamesStoreOptionalAuthIntentHelper.class) {
            if (!isAuthSDKInitialized) {
                DMMAuthSDK.init(buildConfig(context, setting));
                isAuthSDKInitialized = true;
            }
        }
        // Runs on every call, outside the lock, unlike the SDK setup above.
        super.init(context, setting);
    }

    /**
     * A null setting or an unset value falls back to 10000 ms.
     */
    private static int getAuthenticationConnectionTimeoutMillis(
            DmmGamesSdkSetting setting) {
        if (setting == null
                || setting.getAuthenticationConnectionTimeoutMillis() == null) {
            return CONNECTION_TIMEOUT_MS;
        }
        return setting.getAuthenticationConnectionTimeoutMillis();
    }

    /**
     * Same fallback as the connect timeout: 10000 ms when unset.
     */
    private static int getAuthenticationReadTimeoutMillis(
            DmmGamesSdkSetting setting) {
        if (setting == null
                || setting.getAuthenticationReadTimeoutMillis() == null) {
            return CONNECTION_TIMEOUT_MS;
        }
        return setting.getAuthenticationReadTimeoutMillis();
    }

    /**
     * Defaults to false when the setting or its value is missing.
     */
    private static boolean getIgnoreSSLSetting(DmmGamesSdkSetting setting) {
        if (setting == null
                || setting.isIgnoreSSL() == null) {
            return false;
        }
        return setting.isIgnoreSSL();
    }

    /**
     * Defaults to true when the setting or its value is missing.
     */
    private static boolean getExtendTokenAutomaticallySetting(DmmGamesSdkSetting setting) {
        if (setting == null
                || setting.enableExtendTokenAutomatically() == null) {
            return true;
        }
        return setting.enableExtendTokenAutomatically();
    }

    /**
     * Returns null for a null setting; otherwise it passes client credentials, this app's package,
     * the activity class name and the resolved timeouts and flags.
     */
    private static Config buildConfig(Context context, DmmGamesSdkSetting setting) {
        if (setting == null) {
            return null;
        }
        return new Config(
                        setting.getClientId(),
                        setting.getClientSecret(),
                        setting.getRedirectUri(),
                        setting.getSecretKey(),
                        context.getPackageName(),
                        DmmGamesStoreOptionalAuthActivity.class.getName(),
                        getAuthenticationConnectionTimeoutMillis(setting),
                        getAuthenticationReadTimeoutMillis(setting),
                        getIgnoreSSLSetting(setting),
                        getExtendTokenAutomaticallySetting(setting),
                        WEB_PAGE_OPTIONS,
                        true
                );
    }

    @Override
    public Intent getAuthStartIntent(Context context, boolean isGeneral) {
        if (DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context)) {
            return super.getAuthStartIntent(context, isGeneral);
        }
        Intent intent =
                new Intent(context, DmmGamesStoreOptionalAuthActivity.class);
        // The activity reads this flag to choose which login screen to show.
        intent.putExtra(DmmGamesStoreOptionalAuthActivity.BUNDLE_KEY_IS_GENERAL, isGeneral);
        return intent;
    }

    /**
     * Null means no error. RESULT_OK or missing data yields null, which covers the plain cancel
     * without extras; a missing retry extra reads as false.
     */
    @Override
    public DmmGamesAndroidAuthError checkError(Context context, int resultCode, Intent intent) {
        if (DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context)) {
            return super.checkError(context, resultCode, intent);
        }
        if (resultCode == Activity.RESULT_OK
                || intent == null) {
            return null;
        }
        final boolean isRetry =
                intent.getBooleanExtra(DmmGamesStoreOptionalAuthActivity.RESULT_KEY_IS_RETRY, false);
        final String errorMessage =
                intent.getStringExtra(DmmGamesStoreOptionalAuthActivity.RESULT_KEY_ERROR_MESSAGE);
        final String errorCode =
                intent.getStringExtra(DmmGamesStoreOptionalAuthActivity.RESULT_KEY_ERROR_CODE);
        return new DmmGamesAndroidAuthError(errorMessage, errorCode, isRetry);
    }

}
