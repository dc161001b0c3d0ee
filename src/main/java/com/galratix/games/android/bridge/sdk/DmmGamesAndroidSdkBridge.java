/*
 * Single entry point that takes a JSON string, picks the SDK interpreter named by its sdkType, and
 * returns whatever string that interpreter produces for the gameEngine and function objects.
 * Errors are not thrown to the caller; they are serialized as a DmmGamesBridgeResultJson stamped
 * with the SDK version from the imported BuildConfig.
 */
package com.galratix.games.android.bridge.sdk;

import com.galratix.games.android.bridge.sdk.error.DmmGamesAndroidSdkNotSupportException;
import com.galratix.games.android.bridge.sdk.factory.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.galratix.games.bridge.error.DmmGamesBridgeException;
import com.galratix.games.bridge.error.DmmGamesBridgeFatalException;
import com.google.gson.Gson;

public class DmmGamesAndroidSdkBridge {
    private static final Gson GSON = new Gson();

    /**
     * SDK Bridge 実行用API
     * @param parameter JSONパラメータ
     * @return 実行結果のJSON文字列
     */
    public static String execute(String parameter) {
        try {
            DmmGamesAndroidSdkBridgeParameter bridgeParameter = DmmGamesAndroidSdkBridgeParameter.valueFrom(parameter);

            DmmGamesAndroidSdkBridgeSdkType sdkType = bridgeParameter.getSdkType();

            // A missing or unmatched sdkType resolves to null and is reported with the raw value,
            // for example "sdkType : foo is not supported.".
            if (sdkType == null)
                throw new DmmGamesAndroidSdkNotSupportException("sdkType : " + bridgeParameter.getRawSdkType() + " is not supported.");

            DmmGamesAndroidSdkBridgeCommandInterpreter interpreter = sdkType.getInterpreter();

            return interpreter.execute(bridgeParameter.getGameEngine(), bridgeParameter.getFunction());
        } catch (DmmGamesBridgeException e) {
            return GSON.toJson(new DmmGamesBridgeResultJson(BuildConfig.SDK_VERSION, e));
        } catch (Throwable th) {
            return GSON.toJson(new DmmGamesBridgeResultJson(BuildConfig.SDK_VERSION, new DmmGamesBridgeFatalException(th)));
        }
    }
}
