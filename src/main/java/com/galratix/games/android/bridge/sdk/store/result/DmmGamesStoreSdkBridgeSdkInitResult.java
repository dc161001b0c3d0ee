package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an init command with two flags. One says init had already completed, and the other
 * says this call began a new init. Each instance carries the SDK version through the base class.
 */
public class DmmGamesStoreSdkBridgeSdkInitResult extends DmmGamesBridgeResultJson {

    @SerializedName("isAlreadyInitialized")
    private boolean isAlreadyInitialized;

    @SerializedName("isInitializeStarted")
    private boolean isInitializeStarted;

    public DmmGamesStoreSdkBridgeSdkInitResult(boolean isAlreadyInitialized, boolean isInitializeStarted) {
        super(BuildConfig.SDK_VERSION);
        this.isAlreadyInitialized = isAlreadyInitialized;
        this.isInitializeStarted = isInitializeStarted;
    }
}
