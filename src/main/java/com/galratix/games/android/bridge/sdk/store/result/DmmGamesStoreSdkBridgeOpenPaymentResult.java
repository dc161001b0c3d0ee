/*
 * Result for an open-payment command, reporting under the key isStartedPaymentView whether the
 * payment view was started. The SDK version is handed to the base result class.
 */
package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

public class DmmGamesStoreSdkBridgeOpenPaymentResult extends DmmGamesBridgeResultJson {

    @SerializedName("isStartedPaymentView")
    private boolean isStartedPaymentView;

    public DmmGamesStoreSdkBridgeOpenPaymentResult(boolean isStartedPaymentView) {
        super(BuildConfig.SDK_VERSION);
        this.isStartedPaymentView = isStartedPaymentView;
    }
}
