/*
 * Result that the bridge returns with the dmmOpenId and dmmAccessToken values. The SDK version
 * goes to the shared result base, which supplies the common part of the JSON.
 */
package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

public class DmmGamesStoreSdkBridgeGetReceiptAuthDataResult extends DmmGamesBridgeResultJson {
    @SerializedName("dmmOpenId")
    private final String openId;

    @SerializedName("dmmAccessToken")
    private final String accessToken;

    /**
     * Both values are stored exactly as given, including null. The fields are final, so an
     * instance never changes after it is built.
     */
    public DmmGamesStoreSdkBridgeGetReceiptAuthDataResult(String openId, String accessToken) {
        super(BuildConfig.SDK_VERSION);
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
