/*
 * Result payload for the menu bridge that adds an isSuccess flag to the shared bridge result; the
 * error constructor leaves that flag false and hands the error to the base class.
 */
package com.galratix.games.android.bridge.menu.store;

import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

public class DmmGamesAndroidMenuBridgeResultJson extends DmmGamesBridgeResultJson {
    @SuppressWarnings("unused")
    @SerializedName("isSuccess")
    private boolean success;

    public DmmGamesAndroidMenuBridgeResultJson(boolean isSuccess) {
        super("1.2.0");
        this.success = isSuccess;
    }

    public DmmGamesAndroidMenuBridgeResultJson(Throwable error) {
        super("1.2.0", error);
    }
}
