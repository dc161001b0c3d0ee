package com.galratix.games.android.bridge.helper.error;

import com.galratix.games.bridge.error.DmmGamesBridgeException;

/**
 * The game engine named in the request is unknown, or its helper cannot be loaded.
 */
public class DmmGamesAndroidBridgeGameEngineNotSupportException extends DmmGamesBridgeException {
    /**
     * Used without a cause, as for an unknown engine name.
     */
    public DmmGamesAndroidBridgeGameEngineNotSupportException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The cause keeps the failure from loading the helper class.
     */
    public DmmGamesAndroidBridgeGameEngineNotSupportException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
