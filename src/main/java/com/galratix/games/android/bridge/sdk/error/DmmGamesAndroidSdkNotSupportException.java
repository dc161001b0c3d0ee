package com.galratix.games.android.bridge.sdk.error;

import com.galratix.games.bridge.error.DmmGamesBridgeException;

/**
 * The sdkType of the request is unknown, or its interpreter cannot be loaded.
 */
public class DmmGamesAndroidSdkNotSupportException extends DmmGamesBridgeException {
    /**
     * Used without a cause when the sdkType is unknown.
     */
    public DmmGamesAndroidSdkNotSupportException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The cause keeps the failure from loading the interpreter class.
     */
    public DmmGamesAndroidSdkNotSupportException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
