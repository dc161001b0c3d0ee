package com.galratix.games.android.bridge.helper.error;

import com.galratix.games.bridge.error.DmmGamesBridgeException;

/**
 * The bridge was called before what it needs was set up.
 */
public class DmmGamesAndroidBridgeIllegalStateException extends DmmGamesBridgeException {
    /**
     * The message is the whole detail; no cause can be attached.
     */
    public DmmGamesAndroidBridgeIllegalStateException(String detailMessage) {
        super(detailMessage);
    }
}
