package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

/**
 * Result for commands that report only a success flag under the key success. The flag is final and
 * set once through the constructor.
 */
public class DmmGamesStoreSdkBridgeSimpleResult extends DmmGamesBridgeResultJson {

    @SerializedName("success")
    private final boolean success;

    public DmmGamesStoreSdkBridgeSimpleResult(boolean success) {
        super(BuildConfig.SDK_VERSION);
        this.success = success;
    }

    /**
     * The only getter here, so Java callers can check the outcome before the result is serialised.
     */
    public boolean isSuccess() {
        return success;
    }

}
