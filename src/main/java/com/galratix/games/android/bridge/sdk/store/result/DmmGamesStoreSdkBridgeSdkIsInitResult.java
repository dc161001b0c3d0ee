package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an isInitialized query, sent under the key isInitialized. It passes the SDK version to
 * the shared base result type.
 */
public class DmmGamesStoreSdkBridgeSdkIsInitResult extends DmmGamesBridgeResultJson {

    @SerializedName("isInitialized")
    private boolean isInitialized;

    public DmmGamesStoreSdkBridgeSdkIsInitResult(boolean isInitialized) {
        super(BuildConfig.SDK_VERSION);
        this.isInitialized = isInitialized;
    }
}
