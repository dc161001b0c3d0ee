/*
 * Launches an update flow. It first checks that the store SDK instance exists, then points the
 * mission API at the endpoint that matches the configured environment. After that it shows a
 * sandbox layout, or opens the store's game detail screen when the store app is installed, and
 * sets the update layout. If the SDK instance is missing, it logs a usage error and shows a dialog
 * whose button finishes the activity.
 */
package com.galratix.games.android.sdk.store.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.optional.error.OptionalStoreUpdateError;
import com.galratix.games.android.sdk.store.optional.internal.R;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.galratix.games.api.mission.MissionApiEndpoint;
import com.galratix.games.log.usage.ErrorKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

/**
 * 対象アプリに実装することで、更新画面を提供するアクティビティ.
 */
public class DmmGamesUpdateGameActivity extends Activity {

    /**
     * 共通エラーダイアログのボタンを押したときのコールバック.
     */
    private final SimpleAlertDialog.OnCloseCallback errorDialogCallback =
            new SimpleAlertDialog.OnCloseCallback() {
                @Override
                public void onClose() {
                    // On the missing-SDK path no layout is set, so closing the dialog also closes
                    // the otherwise empty activity.
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示にする
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        // SDKが初期化されていなければエラーダイアログを表示する
        if (sdk == null) {
            // The error is logged before the dialog is shown, and the return skips everything
            // below, since there are no settings to read.
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE,
                    OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_ACTIVITY.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_ACTIVITY);
            return;
        }
        final DmmGamesSdkSetting settings = sdk.getSettings();

        // MissionApiを使用する前にエンドポイントを設定する
        {
            // Production is the fallback: only STAGING and DEVELOPMENT change it, so any other
            // environment value keeps the production endpoint.
            MissionApiEndpoint.Endpoint endpoint = MissionApiEndpoint.Endpoint.PRODUCTION;
            Environment environment = settings.getEnvironment();
            if (environment == Environment.STAGING) {
                endpoint = MissionApiEndpoint.Endpoint.STAGING;
            } else if (environment == Environment.DEVELOPMENT) {
                endpoint = MissionApiEndpoint.Endpoint.DEVELOP;
            }
            MissionApiEndpoint.setEndpoint(endpoint);
        }


        // サンドボックスの場合は専用の画面を表示する
        if (settings.getDevelopmentMode() == DevelopmentMode.SANDBOX) {
            // Returning here keeps sandbox mode from checking for the installed store or launching
            // it.
            setContentView(R.layout.activity_update_sandbox);
            return;
        }
        if (DmmGamesAndroidStoreUtil.isGamesStoreInstalled(this.getApplicationContext())) {
            // STOREがインストールされていればゲーム詳細画面を開く
            Intent intent = DmmGamesAndroidStoreUtil.getGameDetailIntent(
                    this.getApplicationContext(), sdk.isAdult(), settings.getAppId());
            // The store's detail screen opens in a new task rather than being stacked on this
            // game's activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            this.finish();
        }
        setContentView(R.layout.activity_update);
    }

    /**
     * エラーダイアログを表示.
     */
    private void showErrorDialog(OptionalStoreUpdateError error) {

        // A null error shows nothing and leaves the activity as it is.
        if (error == null) {
            return;
        }
        String title = this.getString(R.string.error_optional_dialog_title);
        String message = error.getErrorMessage(this.getApplicationContext());
        String button = this.getString(R.string.error_optional_close_button_label);

        // The shared callback finishes this activity when the dialog's single button is pressed.
        SimpleAlertDialog dialog = new SimpleAlertDialog(title, message, button, errorDialogCallback);
        dialog.show(this);
    }
}
