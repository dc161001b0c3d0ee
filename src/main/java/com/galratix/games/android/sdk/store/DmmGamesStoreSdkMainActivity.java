/*
 * Runs the store SDK's start-up behind a splash screen and reports the outcome to the calling
 * activity as a result. A maintenance check comes first, then the remote config is fetched on the
 * SDK executor, the logo is shown and, three seconds later, the sign-in screen starts. A
 * successful sign-in stores the user's ids on the shared SDK singleton and runs a user check; an
 * unknown user is sent to a profile registration page and checked again. Success starts the
 * configured main activity and finishes with RESULT_OK; failures end in a dialog that finishes
 * with RESULT_CANCELED.
 */
package com.galratix.games.android.sdk.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.auth.DmmGamesAndroidAuthData;
import com.galratix.games.android.auth.DmmGamesAndroidAuthError;
import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentFactory;
import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper;
import com.galratix.games.android.maintenance.DmmGamesMaintenance;
import com.galratix.games.android.menu.DmmGamesAndroidMenuFactory;
import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.android.sdk.store.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.android.sdk.store.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.android.sdk.store.internal.R;
import com.galratix.games.android.util.concurrent.ThreadUtil;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.mobile.ConfigGetApi;
import com.galratix.games.api.mobile.UserCheckApi;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.mobile.model.MobileApiModel;
import com.galratix.games.api.mobile.model.UserCheck;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.opensocial.DmmGamesOpenSocialApi;
import com.galratix.games.api.store.MaintenanceInfoModel;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.ErrorKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.report.DmmGamesPageView;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The result extras reach the caller only when this screen is started with startActivityForResult.
 */
public class DmmGamesStoreSdkMainActivity
        extends Activity {

    /**
     * Extra keys of the RESULT_CANCELED intent. errorCode is put on every cancel; httpStatus,
     * apiErrorCode and throwable are added only by the five-argument showError, and only when
     * non-null.
     */
    public static final String RESULT_KEY_ERROR_CODE = "errorCode";
    public static final String RESULT_KEY_ERROR_HTTP_STATUS = "httpStatus";
    public static final String RESULT_KEY_ERROR_API_ERROR_CODE = "apiErrorCode";
    public static final String RESULT_KEY_ERROR_THROWABLE = "throwable";
    /**
     * Request codes that let onActivityResult tell the sign-in result from the profile
     * registration page result.
     */
    private static final int REQUEST_AUTH = 10000;
    private static final int REQUEST_PROFILE_REGISTER = 10001;
    /**
     * Bundle key under which authStarted survives recreation of this screen.
     */
    private static final String STATE_KEY_AUTH_STARTED = "authStarted";
    /**
     * Created in onCreate on the UI thread, so its delayed posts (the sign-in start and the
     * main-activity hand-off) run there.
     */
    private Handler handler;
    /**
     * Built after a successful config fetch or in onRestoreInstanceState; authProc and the sign-in
     * result handling call it, so it must be set before either runs.
     */
    private DmmGamesAndroidAuthIntentHelper intentHelper;
    /**
     * Turned on just before the sign-in screen is launched and saved in onSaveInstanceState; when
     * true, onCreate skips the maintenance and config steps.
     */
    private boolean authStarted;



    /**
     * Posted to the UI thread by ConfigGetProcedure once the config is stored; it shows the logo,
     * then schedules authProc after a 3000 ms splash delay.
     */
    private final Runnable setSplashLogoProc = new Runnable() {
        @Override
        public void run() {
            // Config work that ends after this screen has gone (closed or recreated) stops here.
            if (isDestroyed()) {
                return;
            }
            setSplashLogo();
            handler.postDelayed(authProc, 3000);
        }
    };
    /**
     * Launches the sign-in screen, passing the negation of the SDK's adult flag to the helper; the
     * retry button of the sign-in error dialog runs it again.
     */
    private final Runnable authProc = new Runnable() {

        @Override
        public void run() {
            Intent intent = intentHelper.getAuthStartIntent(
                    DmmGamesStoreSdkMainActivity.this,
                    !DmmGamesStoreSdk.getInstance().isAdult());

            // Turned on before launching, so a recreation while the sign-in screen is open
            // restores true and does not rerun maintenance and config.
            authStarted = true;
            startActivityForResult(intent, REQUEST_AUTH);
        }
    };

    /**
     * Fills the version label through a formatted string resource; skipped when the layout has no
     * such view.
     */
    private void setSdkVersionText() {
        TextView tv = findViewById(R.id.splash_sdk_version);
        if (tv != null) {
            tv.setText(getString(R.string.sdk_version_label, DmmGamesStoreSdk.getSdkVersion()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logo);
        // The no-argument Handler binds to the looper of the calling thread, which here is the UI
        // thread.
        handler = new Handler();

        // Later steps read the SDK singleton without null checks, so its absence is rejected at
        // once.
        if (DmmGamesStoreSdk.getInstance() == null) {
            throw new DmmGamesStoreSdkInitializeException("Call first DmmGamesStoreSdk#createInstance method.");
        }

        setSdkVersionText();

        // Maintenance and config are fetched on a fresh start, and again after a recreation that
        // came before the sign-in screen, as that work went with the old instance. Once the
        // sign-in screen was started, onRestoreInstanceState rebuilds the intent helper and logo
        // instead, so the flow is not started twice.
        authStarted = savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_AUTH_STARTED);
        if (!authStarted) {
            checkMaintenanceProcedure();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_KEY_AUTH_STARTED, authStarted);
    }

    @Override
    protected void onDestroy() {
        // A pending splash delay must not start the sign-in screen from a screen that has gone.
        handler.removeCallbacks(authProc);
        super.onDestroy();
    }

    /**
     * Starts the config request on the SDK executor and submits a ConfigGetProcedure that waits on
     * its Future off the UI thread. The consumer carries no OAuth token, as one is stored only
     * after the user check succeeds. getAiADSdk().boot runs right away, without waiting for the
     * config result.
     */
    private void startConfigurationGetApi() {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        ConfigGetApi.Request configGetApiRequest = new ConfigGetApi.Request(
                sdk.getConsumerWithoutOAuthToken());
        ExecutorService executor = sdk.getExecutor();
        Future<ConfigGetApi.Response> configGetApiFuture = configGetApiRequest.execute(sdk.getExecutor());
        executor.submit(new ConfigGetProcedure(configGetApiFuture));

        sdk.getAiADSdk().boot(getApplicationContext());
    }

    /**
     * Every outcome except an active maintenance leads on to the config fetch; the last argument
     * lets sandbox mode or a setting skip the maintenance API.
     */
    private void checkMaintenanceProcedure() {
        DmmGamesMaintenance.getInstance().showMaintenanceDialogIfNeeded(this, new DmmGamesMaintenance.MaintenanceCallback() {
            @Override
            public void onSucceed(boolean isMaintenance,
                                  MaintenanceInfoModel.Maintenance maintenance) {
                // Active maintenance finishes at once with RESULT_CANCELED and only the
                // MAINTENANCE code; this class shows no dialog of its own here.
                if (isMaintenance) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_KEY_ERROR_CODE, DmmGamesStoreSdkInitializeErrorCode.MAINTENANCE.errorCode);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    startConfigurationGetApi();
                }
            }

            @Override
            public void onFailed() {
                startConfigurationGetApi();
            }
        }, isSkipMaintenanceApi());
    }

    /**
     * 状態復元時に認証ヘルパーとスプラッシュロゴを再設定する。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

        // SDKまたは設定が未生成の場合は何もしない
        if (null != sdk && null != sdk.getSettings()) {
            // Rebuilds the helper lost with the old instance; after a recreation with authStarted
            // true, the config step that normally builds it is skipped.
            intentHelper = DmmGamesAndroidAuthIntentFactory.getIntentHelper(
                    getApplicationContext(), sdk.getSettings());
            setSplashLogo();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Picks one of two logo drawables by the SDK's adult flag; it expects the SDK instance to
     * exist.
     */
    private int getLogoResourceId() {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        return sdk.isAdult() ? R.drawable.fanza_games_logo : R.drawable.dmmgames_logo;
    }

    /**
     * Called from setSplashLogoProc and onRestoreInstanceState; the null check tolerates a layout
     * without the logo view.
     */
    private void setSplashLogo() {
        ImageView img = findViewById(R.id.splash_logo);
        if (img != null) {
            img.setImageResource(getLogoResourceId());
            img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the user check for the unique id stored by the sign-in result and hands its Future to
     * UserCheckProcedure on the executor. It is called after sign-in and again after the profile
     * page returns OK.
     */
    private void startUserCheckProcedure() {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        UserCheckApi.Request userCheckApiRequest = new UserCheckApi.Request(
                DmmGamesStoreSdk.getInstance().getConsumerWithoutOAuthToken(),
                sdk.getUniqueId());
        ExecutorService executor = sdk.getExecutor();
        Future<UserCheckApi.Response> userCheckApiFuture = userCheckApiRequest.execute(executor);
        executor.submit(new UserCheckProcedure(userCheckApiFuture));
    }

    private void authResultCallbackProcedure(int resultCode, Intent data) {
        // Any non-OK result goes to checkError; when that returns null, showError treats it as a
        // cancel.
        if (resultCode != RESULT_OK) {
            DmmGamesAndroidAuthError authError = intentHelper.checkError(this, resultCode, data);
            // エラー
            showError(authError);
        } else {
            try {
                // handleActivityResult may throw DmmGamesAndroidAuthFailedException, which is
                // reported below as LOGIN_FAILED.
                DmmGamesAndroidAuthData authData = intentHelper.handleActivityResult(this,
                        resultCode, data);

                DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

                // The menu needs the config that ConfigGetProcedure stored before sign-in was
                // launched.
                DmmGamesAndroidInternalMenu menu = DmmGamesAndroidMenuFactory.createMenu(sdk.getConfig(), sdk.getSettings());
                menu.setAuthData(authData.getUniqueId(), authData.getSecureId());
                sdk.setMenu(menu);

                // These ids must be stored before startUserCheckProcedure, which reads the unique
                // id, and before openProfileRegisterWebView, which reads the unique and secure
                // ids.
                sdk.setUniqueId(authData.getUniqueId());
                sdk.setOpenId(authData.getOpenId());
                sdk.setAccessToken(authData.getAccessToken());
                DmmGamesMakeRequestApi.setUniqueId(authData.getUniqueId());

                sdk.setSecureId(authData.getSecureId());

                startUserCheckProcedure();

            } catch (DmmGamesAndroidAuthFailedException e) {
                e.printStackTrace();
                showError(DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED, e);
            }
        }
    }

    private void profileRegisterCallbackProcedure(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // エラー
            UsageLogSender.sendError(ErrorKind.INITIALIZE,
                    DmmGamesStoreSdkInitializeErrorCode.PROFILE_REGISTER_CANCEL.getErrorCode());
            showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_REGISTER_CANCEL);
        } else {
            // A completed registration reruns the user check; if the user is still not found, the
            // page opens again.
            startUserCheckProcedure();
        }
    }

    /**
     * Routes the two request codes to their handlers; any other code only goes to super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTH) {
            authResultCallbackProcedure(resultCode, data);
        } else if (requestCode == REQUEST_PROFILE_REGISTER) {
            profileRegisterCallbackProcedure(resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the registration page in the SDK web view screen. The page URL and title come from
     * config; the development mode name, the signed-in ids and the web view timeout go in as
     * bundle extras. The result comes back under REQUEST_PROFILE_REGISTER.
     */
    private void openProfileRegisterWebView() {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        Intent intent = new Intent(this, DmmGamesWebViewActivity.class);
        intent.putExtra("bundlePageUrl", sdk.getConfig().getWebView().getProfile());
        intent.putExtra("bundleDevelopmentMode", sdk.getSettings()
                                                          .getDevelopmentMode()
                                                          .name());
        intent.putExtra("bundleUniqueId", sdk.getUniqueId());
        intent.putExtra("bundleSecureId", sdk.getSecureId());
        intent.putExtra("bundlePageTitle", sdk.getConfig()
                                                    .getTitles()
                                                    .getProfile());
        intent.putExtra("bundleTimeoutMillis", sdk.getSettings()
                .getWebViewTimeoutMillis());
        startActivityForResult(intent, REQUEST_PROFILE_REGISTER);
    }

    /**
     * Shows the sign-in error message. A retryable error gets a second button that reruns
     * authProc; the close button always finishes with LOGIN_FAILED.
     */
    private void showError(DmmGamesAndroidAuthError error) {
        if (error == null) {
            // アカウント選択でキャンセルされたら、現在の実装ではアプリ終了させる
            UsageLogSender.sendError(
                    ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.LOGIN_CANCEL.getErrorCode());
            showError(DmmGamesStoreSdkInitializeErrorCode.LOGIN_CANCEL);
            return;
        }

        if (error.isRetry()) {
            SimpleAlertDialog d = new SimpleAlertDialog(
                    getString(R.string.error_dialog_title),
                    error.getErrorMessage(),
                    getString(R.string.error_dialog_button_label),
                    () -> {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_KEY_ERROR_CODE,
                                DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED.errorCode);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    },
                    getString(R.string.error_dialog_button_retry_label),
                    () -> runOnUiThread(authProc)
            );
            d.show(this);
        } else {
            SimpleAlertDialog d = new SimpleAlertDialog(
                    getString(R.string.error_dialog_title),
                    error.getErrorMessage(),
                    getString(R.string.error_dialog_button_label),
                    () -> {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_KEY_ERROR_CODE,
                                DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED.errorCode);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
            );
            d.show(this);
        }
    }

    /**
     * Each shorter overload passes null for the arguments it lacks and ends in the five-argument
     * version.
     */
    private void showError(DmmGamesStoreSdkInitializeErrorCode errorCode) {
        showError(errorCode, null);
    }

    /**
     * Uses the numeric code itself as the additional text, so the dialog shows the code's error
     * string directly followed by its number.
     */
    private void showError(DmmGamesStoreSdkInitializeErrorCode errorCode, Throwable c) {
        showError(errorCode, Integer.toString(errorCode.errorCode), null, null, c);
    }

    private void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final String additionalMessage,
                           final Integer httpStatus) {
        showError(errorCode, additionalMessage, httpStatus, null, null);
    }

    private void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final String additionalMessage,
                           final Integer httpStatus, final Integer apiErrorCode) {
        showError(errorCode, additionalMessage, httpStatus, apiErrorCode, null);
    }

    /**
     * Ends start-up. The message is the code's error string plus the additional text, shown in a
     * single-button dialog whose button finishes with RESULT_CANCELED and the error extras.
     */
    private void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final String additionalMessage,
                           final Integer httpStatus, final Integer apiErrorCode, final Throwable c) {
        // A null code shows nothing and leaves the screen as it is.
        if (errorCode == null) {
            return;
        }

        // The API procedures call this from executor threads, so it re-posts itself to the UI
        // thread before touching views.
        if (!ThreadUtil.isUIThread()) {
            runOnUiThread(() -> showError(errorCode, additionalMessage, httpStatus, apiErrorCode, c));
            return;
        }

        StringBuilder sb = new StringBuilder(errorCode.getErrorString(this));
        if (additionalMessage != null) {
            sb.append(additionalMessage);
        }

        SimpleAlertDialog d = new SimpleAlertDialog(
                getString(R.string.error_dialog_title),
                sb.toString(),
                getString(R.string.error_dialog_button_label),
                () -> {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_KEY_ERROR_CODE, errorCode.errorCode);
                    // httpStatus comes only from API response failures, apiErrorCode only from the
                    // user check's error number, and throwable only from caught exceptions.
                    if (httpStatus != null) {
                        intent.putExtra(RESULT_KEY_ERROR_HTTP_STATUS, (int) httpStatus);
                    }
                    if (apiErrorCode != null) {
                        intent.putExtra(RESULT_KEY_ERROR_API_ERROR_CODE, (int) apiErrorCode);
                    }
                    if (c != null) {
                        intent.putExtra(RESULT_KEY_ERROR_THROWABLE, c);
                    }
                    setResult(RESULT_CANCELED, intent);
                    finish();
                });
        d.show(this);
    }

    /**
     * True in SANDBOX development mode or when the setting asks to skip. False when the SDK or its
     * settings do not exist yet.
     */
    private boolean isSkipMaintenanceApi() {
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if (sdk == null) {
            return false;
        }
        DmmGamesSdkSetting settings = sdk.getSettings();
        if (settings == null) {
            return false;
        }
        return settings.getDevelopmentMode() == DevelopmentMode.SANDBOX || settings
                .isSkipMaintenanceApi();
    }

    /**
     * Runs on the SDK executor and blocks on the config Future. It either stores the config and
     * moves on to the splash and sign-in step, or logs a usage error and shows an error dialog.
     */
    private class ConfigGetProcedure
            implements Runnable {

        private final Future<ConfigGetApi.Response> future;

        public ConfigGetProcedure(Future<ConfigGetApi.Response> future) {
            this.future = future;
        }

        @Override
        public void run() {
            try {
                // get() wraps a failed request in ExecutionException. Any other Throwable,
                // including one thrown while handling the response, lands in the CONFIG_GET_FATAL
                // branch.
                ConfigGetApi.Response response = this.future.get();
                configGetProcedure(response);

            } catch (ExecutionException e) {
                e.printStackTrace(Log.err());
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_EXECUTION.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_EXECUTION, e);
            } catch (InterruptedException e) {
                e.printStackTrace(Log.err());
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_INTERRUPTED.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_INTERRUPTED, e);
            } catch (Throwable th) {
                th.printStackTrace(Log.err());
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_FATAL.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_FATAL, th);
            }
        }

        private void configGetProcedure(ConfigGetApi.Response response) {
            ConfigGet result = response.get();
            // A 2xx status or a parsed body enters the inner checks. A 503 with a parsed body of
            // code OK still succeeds (503 / 100 = 5, but the body is non-null), while a 503
            // without a body gives CONFIG_GET_HTTP_STATUS.
            if (response.getHttpStatus() / 100 == 2 || result != null) {
                if (result != null) {
                    if (result.getCode() == MobileApiModel.Code.OK) {
                        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

                        // Stores the config and builds the intent helper on this executor thread,
                        // before the UI-thread logo step schedules authProc, which uses the
                        // helper.
                        sdk.setConfigEntry(result.getResult());
                        intentHelper = DmmGamesAndroidAuthIntentFactory.getIntentHelper(
                                getApplicationContext(), sdk.getSettings());

                        DmmGamesStoreSdkMainActivity.this.runOnUiThread(setSplashLogoProc);
                    } else {
                        Log.err().println(result.getErrorMessage());
                        DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_API_FAILED;
                        UsageLogSender.sendError(ErrorKind.INITIALIZE, errorCode.getErrorCode(),
                                response.getHttpStatus(), response.getRawBody());
                        // The additional text is the code number, an underscore and the status; a
                        // code value of 7 with status 200 gives 7_200.
                        showError(errorCode,
                                errorCode.errorCode + "_" + response.getHttpStatus(),
                                response.getHttpStatus());
                    }

                } else {
                    // The status was 2xx but no body could be parsed.
                    DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_API_RESULT_NONE;
                    UsageLogSender.sendError(ErrorKind.INITIALIZE, errorCode.getErrorCode(),
                            response.getHttpStatus(), response.getRawBody());
                    showError(errorCode,
                            errorCode.errorCode + "_" + response.getHttpStatus(),
                            response.getHttpStatus());
                }

            } else {
                // The status was not 2xx and no body was parsed.
                DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_HTTP_STATUS;
                UsageLogSender.sendError(ErrorKind.INITIALIZE, errorCode.getErrorCode(),
                        response.getHttpStatus(), response.getRawBody());
                showError(errorCode,
                        errorCode.errorCode + "_" + response.getHttpStatus(),
                        response.getHttpStatus());
            }
        }
    }

    /**
     * Follows the same pattern as ConfigGetProcedure for the user check: it runs on the executor,
     * waits on the Future and turns each outcome into the main-activity hand-off, the registration
     * page or an error dialog.
     */
    private class UserCheckProcedure
            implements Runnable {

        private final Future<UserCheckApi.Response> future;

        public UserCheckProcedure(Future<UserCheckApi.Response> future) {
            this.future = future;
        }

        @Override
        public void run() {
            try {
                UserCheckApi.Response response = this.future.get();
                userCheckProcedure(response);

            } catch (ExecutionException e) {
                e.printStackTrace();
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_EXECUTION.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_EXECUTION, e);
            } catch (InterruptedException e) {
                e.printStackTrace();
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_INTERRUPTED.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_INTERRUPTED, e);
            } catch (Throwable th) {
                th.printStackTrace();
                UsageLogSender.sendError(
                        ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_FATAL.getErrorCode());
                showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_FATAL, th);
            }
        }

        private void userCheckProcedure(UserCheckApi.Response response) {
            UserCheck result = response.get();
            if (response.getHttpStatus() / 100 == 2 || result != null) {
                if (result != null) {
                    if (result.getCode() == MobileApiModel.Code.OK) {
                        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();

                        // On success, the user id, security token and OAuth token and secret are
                        // installed on the SDK, its consumer and the static request APIs that
                        // later calls read.
                        UserCheck.Entry entry = result.getResult();
                        sdk.setUserId(entry.getUserId());

                        DmmGamesMakeRequestApi.setSecurityToken(entry.getSecurityToken());
                        // The consumer gains its OAuth token here and is then made the default for
                        // OpenSocial calls.
                        sdk.getConsumer().setTokenWithSecret(entry.getOAuthToken(),
                                entry.getOAuthTokenSecret(), entry.getUserId());
                        DmmGamesOpenSocialApi.setDefaultConsumer(sdk.getConsumer());

                        DmmGamesOpenSocialApi.setEndpoint(sdk.getEndpoint().getSocialApiEndpoint());
                        DmmGamesMakeRequestApi
                                .setEndpoint(sdk.getEndpoint().getMakeRequestApiEndpoint());

                        // The page view is reported only outside sandbox.
                        if (!sdk.isSandbox()) {
                            DmmGamesPageView.sendPv(sdk.getSettings().getAppId(), entry.getUserId());
                        }
                        final DmmGamesSdkSetting settings = sdk.getSettings();
                        // The hand-off runs one second later on the UI thread.
                        // setResult(RESULT_OK) and finish sit in finally, so they happen even when
                        // the class named in settings cannot be loaded or started; that failure is
                        // only printed to the debug log.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(
                                            DmmGamesStoreSdkMainActivity.this,
                                            Class.forName(settings.getMainActivityName()));
                                    startActivity(intent);
                                } catch (Throwable th) {
                                    th.printStackTrace(Log.debug());
                                } finally {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, 1000);
                    } else {
                        // USER_NOT_FOUND opens the registration page, whose result re-enters
                        // through profileRegisterCallbackProcedure. Any other error number is
                        // shown and also returned as apiErrorCode.
                        int errorCode = result.getErrorNumber();
                        if (errorCode == UserCheck.ERROR_USER_NOT_FOUND) {
                            // プロフィール未登録の場合は登録画面を開く
                            openProfileRegisterWebView();

                        } else {
                            DmmGamesStoreSdkInitializeErrorCode code = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_API_FAILED;
                            UsageLogSender.sendError(ErrorKind.INITIALIZE,
                                    code.getErrorCode(),
                                    response.getHttpStatus(),
                                    response.getRawBody());
                            // The additional text joins code, status and error number; a code
                            // value of 9, status 200 and error 5 give 9_200_5.
                            showError(code,
                                    code.errorCode + "_" + response.getHttpStatus() + "_" + errorCode,
                                    response.getHttpStatus(),
                                    errorCode);
                        }
                    }

                } else {
                    // The status was 2xx but no body could be parsed.
                    DmmGamesStoreSdkInitializeErrorCode code = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_API_RESULT_NONE;
                    UsageLogSender.sendError(ErrorKind.INITIALIZE, code.getErrorCode(),
                            response.getHttpStatus(), response.getRawBody());
                    showError(code,
                            code.errorCode + "_" + response.getHttpStatus(),
                            response.getHttpStatus());
                }

            } else {
                // The status was not 2xx and no body was parsed.
                DmmGamesStoreSdkInitializeErrorCode code = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_HTTP_STATUS;
                UsageLogSender.sendError(ErrorKind.INITIALIZE, code.getErrorCode(),
                        response.getHttpStatus(), response.getRawBody());
                showError(code,
                        code.errorCode + "_" + response.getHttpStatus(),
                        response.getHttpStatus());
            }
        }
    }
}
