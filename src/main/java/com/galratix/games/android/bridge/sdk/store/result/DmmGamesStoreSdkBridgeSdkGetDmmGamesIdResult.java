package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

/**
 * Result holding the dmmGamesId returned to the bridge caller under that key. It passes the SDK
 * version to the shared base result type.
 */
public class DmmGamesStoreSdkBridgeSdkGetDmmGamesIdResult extends DmmGamesBridgeResultJson {

    @SerializedName("dmmGamesId")
    private String dmmGamesId;

    public DmmGamesStoreSdkBridgeSdkGetDmmGamesIdResult(String dmmGamesId) {
        super(BuildConfig.SDK_VERSION);
        this.dmmGamesId = dmmGamesId;
    }
}
