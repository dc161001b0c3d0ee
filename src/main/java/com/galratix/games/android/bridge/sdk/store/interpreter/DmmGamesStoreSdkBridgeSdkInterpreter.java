/*
 * Decodes SDK commands from JSON, runs them against the DmmGamesStoreSdk singleton and returns
 * each reply as a Gson-serialized result object. execute parses params, resolves the command kind,
 * parses the game-engine object and fetches its helper, then switches on the kind. INIT creates
 * the singleton and starts an activity. Every other command except IS_INITIALIZED needs an
 * initialized instance first. Payment and init each take one of two paths: a direct SDK activity
 * when the helper has no callback target, otherwise DmmGamesStoreSdkBridgeActivity, which gets the
 * request as JSON text in intent extras.
 */
package com.galratix.games.android.bridge.sdk.store.interpreter;

import android.app.Activity;
import android.content.Intent;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeGameEngineParameter;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeHelperFactory;
import com.galratix.games.android.bridge.menu.store.DmmGamesAndroidMenuBridge;
import com.galratix.games.android.bridge.sdk.error.DmmGamesAndroidSdkBridgeNotInitializationException;
import com.galratix.games.android.bridge.sdk.store.DmmGamesStoreSdkBridgeActivity;
import com.galratix.games.android.bridge.sdk.store.parameter.DmmGamesStoreSdkBridgeOpenPaymentViewParameter;
import com.galratix.games.android.bridge.sdk.store.parameter.DmmGamesStoreSdkBridgeSdkCommandKind;
import com.galratix.games.android.bridge.sdk.store.parameter.DmmGamesStoreSdkBridgeSdkParameter;
import com.galratix.games.android.bridge.sdk.store.parameter.DmmGamesStoreSdkBridgeSendSpendParameter;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeGetReceiptAuthDataResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeOpenPaymentResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSdkGetDmmGamesIdResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSdkInitResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSdkIsInitResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSimpleResult;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import com.galratix.games.bridge.error.DmmGamesBridgeJsonFormatException;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

public class DmmGamesStoreSdkBridgeSdkInterpreter implements DmmGamesStoreSdkBridgeInterpreter {
    /**
     * One shared Gson instance handles every parse and every reply; Gson instances are
     * thread-safe.
     */
    private static final Gson GSON = new Gson();
    
    @Override
    public String execute(final JsonObject gameEngine, final JsonObject params) {
        final DmmGamesStoreSdkBridgeSdkParameter parameter;
        // Gson errors, such as malformed structure, are reported as a JSON format error. A null
        // params object makes fromJson return null, which the next check reports with the same
        // message.
        try {
            parameter = GSON.fromJson(params, DmmGamesStoreSdkBridgeSdkParameter.class);
        } catch (Throwable e) {
            throw new DmmGamesBridgeJsonFormatException("params must not be empty.");
        }
        if (parameter == null) {
            throw new DmmGamesBridgeJsonFormatException("params must not be empty.");
        }
        // A null kind is reported with the raw command value in the message, e.g. sdkCommand:
        // "foo" is not implemented.
        final DmmGamesStoreSdkBridgeSdkCommandKind commandKind = parameter.getCommandKind();
        if (commandKind == null) {
            throw new DmmGamesBridgeParameterException(
                    "sdkCommand: \"" + parameter.getCommand() + "\" is not implemented.");
        }
        
        // JSONで渡されたゲームエンジンの種類をチェック
        final DmmGamesAndroidBridgeGameEngineParameter parsedGameEngine =
                DmmGamesAndroidBridgeGameEngineParameter.valueFrom(gameEngine);
        parsedGameEngine.getGameEngineKind();
        // ゲームエンジンヘルパーの取得
        final DmmGamesAndroidBridgeHelper helper = DmmGamesAndroidBridgeHelperFactory.getHelper(parsedGameEngine);
        
        // Apart from INIT and IS_INITIALIZED, each case throws the not-initialized exception with
        // "Init Sdk first." while isInitializedSdk is false, before it touches the singleton.
        switch (commandKind) {
        case INIT:
            // A repeat INIT launches nothing and answers (true, false). A first INIT creates the
            // instance, requests the activity and answers (false, true) at once, because
            // startActivity only queues the launch.
            if (isInitializedSdk()) {
                return GSON.toJson(new DmmGamesStoreSdkBridgeSdkInitResult(true, false));
            } else {
                callInitActivity(helper, parameter.getSettings(), gameEngine, parsedGameEngine);
                return GSON.toJson(new DmmGamesStoreSdkBridgeSdkInitResult(false, true));
            }
        case IS_INITIALIZED:
            return GSON.toJson(new DmmGamesStoreSdkBridgeSdkIsInitResult(isInitializedSdk()));
        case RECEIPT_AUTH_DATA:
            if (!isInitializedSdk()) {
                throw new DmmGamesAndroidSdkBridgeNotInitializationException("Init Sdk first.");
            }
            return getReceiptAuthDataJson();
        case MENU:
            if (!isInitializedSdk()) {
                throw new DmmGamesAndroidSdkBridgeNotInitializationException("Init Sdk first.");
            }
            return openMenu(parsedGameEngine, parameter.getParams());
        case OPEN_PAYMENT:
            if (!isInitializedSdk()) {
                throw new DmmGamesAndroidSdkBridgeNotInitializationException("Init Sdk first.");
            }
            return openPaymentView(helper, gameEngine, parameter.getParams());
        case SEND_SPEND_EVENT:
            if (!isInitializedSdk()) {
                throw new DmmGamesAndroidSdkBridgeNotInitializationException("Init Sdk first.");
            }
            return sendSpendEvent(parameter.getParams());
        case GET_DMM_GAMES_ID:
            if (!isInitializedSdk()) {
                throw new DmmGamesAndroidSdkBridgeNotInitializationException("Init Sdk first.");
            }
            return getDmmGamesId();
        // Any command kind without a case gets a null reply.
        default:
            return null;
        }
    }
    
    /**
     * The singleton is checked for null first, so calls made before createInstance report false
     * instead of failing.
     */
    private static boolean isInitializedSdk() {
        if (DmmGamesStoreSdk.getInstance() == null) {
            return false;
        }
        return DmmGamesStoreSdk.getInstance().isInitialized();
    }
    
    /**
     * The singleton's menu is handed to the menu bridge on every call, just before it opens, so
     * the bridge works on the current instance's menu.
     */
    private static String openMenu(final DmmGamesAndroidBridgeGameEngineParameter parameter,
            final JsonObject openMenuParams) {
        DmmGamesAndroidMenuBridge.setMenu(DmmGamesStoreSdk.getInstance().getMenu());
        return DmmGamesAndroidMenuBridge.openMenu(parameter, openMenuParams);
    }
    
    /**
     * A parse error and a null parameter object both raise the same parameter exception. Once the
     * amount has gone to the SDK, the reply is always a success result.
     */
    private static String sendSpendEvent(final JsonObject sendSpendEventParams) {
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        final DmmGamesStoreSdkBridgeSendSpendParameter sendSpendParameter;
        try {
            // Like the top-level params, a missing or JSON null params object gives null.
            sendSpendParameter = GSON.fromJson(sendSpendEventParams, DmmGamesStoreSdkBridgeSendSpendParameter.class);
        } catch (Throwable e) {
            throw new DmmGamesBridgeParameterException("Illegal send spend parameters");
        }
        if (sendSpendParameter == null) {
            throw new DmmGamesBridgeParameterException("Illegal send spend parameters");
        }
        sdk.sendSpendEvent(sendSpendParameter.getAmount());
        return GSON.toJson(new DmmGamesStoreSdkBridgeSimpleResult(true));
    }
    
    /**
     * Reports true as soon as the payment view is requested, not when the payment finishes.
     * Without a callback target the SDK opens the view directly; with one, the request goes
     * through DmmGamesStoreSdkBridgeActivity.
     */
    private static String openPaymentView(final DmmGamesAndroidBridgeHelper helper, final JsonObject gameEngineParams,
            final JsonObject paymentParams) {
        if (helper.getCallbackTarget() == null) {
            callPaymentActivity(helper.getCurrentActivity(), paymentParams);
        } else {
            callPaymentActivity(helper.getCurrentActivity(), gameEngineParams, paymentParams);
        }
        return GSON.toJson(new DmmGamesStoreSdkBridgeOpenPaymentResult(true));
    }
    
    /**
     * The null check runs before paymentParams.toString(). The request travels as JSON text in the
     * extras, and the kind as the enum constant's name, e.g. OPEN_PAYMENT.
     */
    private static void callPaymentActivity(final Activity activity, final JsonObject gameEngineParams,
            final JsonObject paymentParams) {
        if (paymentParams == null) {
            throw new DmmGamesBridgeParameterException("Illegal Payment parameters");
        }
        final Intent intent = new Intent(activity, DmmGamesStoreSdkBridgeActivity.class);
        intent.putExtra("gameEngine", gameEngineParams.toString());
        intent.putExtra("kind", DmmGamesStoreSdkBridgeActivity.Kind.OPEN_PAYMENT.name());
        intent.putExtra("payment", paymentParams.toString());
        activity.startActivity(intent);
    }
    
    /**
     * Checks run in this order: parse failure or null object, then missing request code, then
     * missing payment. The first check that fails sets the message; e.g. a parsed parameter whose
     * getRequestCode() is null gives "RequestCode must not be null."
     */
    private static void callPaymentActivity(final Activity activity, final JsonObject paymentParams) {
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        final DmmGamesStoreSdkBridgeOpenPaymentViewParameter parameter;
        try {
            parameter = GSON.fromJson(paymentParams, DmmGamesStoreSdkBridgeOpenPaymentViewParameter.class);
        } catch (Throwable e) {
            throw new DmmGamesBridgeParameterException("Illegal Payment parameters");
        }
        if (parameter == null) {
            throw new DmmGamesBridgeParameterException("Illegal Payment parameters");
        } else if (parameter.getRequestCode() == null) {
            throw new DmmGamesBridgeParameterException("RequestCode must not be null.");
        } else if (parameter.getPayment() == null) {
            throw new DmmGamesBridgeParameterException("Payment must not be null.");
        }
        sdk.openPaymentView(activity, parameter.getRequestCode(), parameter.getPayment());
    }
    
    /**
     * The singleton is created before any activity starts, so later isInitializedSdk calls find an
     * instance. The launch follows the same split as payment: DmmGamesStoreSdkMainActivity without
     * a callback target, otherwise DmmGamesStoreSdkBridgeActivity with kind INIT.
     */
    private static void callInitActivity(final DmmGamesAndroidBridgeHelper helper, final DmmGamesSdkSetting settings,
            final JsonObject gameEngineParams, final DmmGamesAndroidBridgeGameEngineParameter parsedGameEngine) {
        final Activity activity = helper.getCurrentActivity();
        DmmGamesStoreSdk.createInstance(activity, settings, parsedGameEngine.getGameEngineName());
        if (helper.getCallbackTarget() == null) {
            final Intent mainIntent = new Intent(activity, DmmGamesStoreSdkMainActivity.class);
            activity.startActivity(mainIntent);
        } else {
            final Intent intent = new Intent(activity, DmmGamesStoreSdkBridgeActivity.class);
            intent.putExtra("gameEngine", gameEngineParams.toString());
            intent.putExtra("kind", DmmGamesStoreSdkBridgeActivity.Kind.INIT.name());
            activity.startActivity(intent);
        }
    }
    
    /**
     * Reached only after the initialization check in execute, so the singleton is non-null here;
     * the reply pairs the open ID with the access token.
     */
    private static String getReceiptAuthDataJson() {
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        return GSON.toJson(new DmmGamesStoreSdkBridgeGetReceiptAuthDataResult(sdk.getOpenId(), sdk.getAccessToken()));
    }
    
    /**
     * Also reached only after the initialization check, so getInstance() is non-null.
     */
    private static String getDmmGamesId() {
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        return GSON.toJson(new DmmGamesStoreSdkBridgeSdkGetDmmGamesIdResult(sdk.getDmmGamesId()));
    }
}
