package com.galratix.games.android.bridge.sdk.error;

import com.galratix.games.bridge.error.DmmGamesBridgeException;

/**
 * A command that needs an initialized SDK was called before init finished.
 */
public class DmmGamesAndroidSdkBridgeNotInitializationException extends DmmGamesBridgeException {
    /**
     * Carries only a message: nothing failed, init had just not finished.
     */
    public DmmGamesAndroidSdkBridgeNotInitializationException(String detailMessage) {
        super(detailMessage);
    }
}
