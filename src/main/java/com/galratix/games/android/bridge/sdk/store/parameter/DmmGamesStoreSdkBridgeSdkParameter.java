/*
 * Carries the sdkCommand, setting and params keys of a bridge request as filled by Gson. Callers
 * turn the raw command into a kind and read the settings and the free-form params object.
 */
package com.galratix.games.android.bridge.sdk.store.parameter;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.json.DmmGamesSdkJsonSetting;

public class DmmGamesStoreSdkBridgeSdkParameter {

    @SerializedName("sdkCommand")
    private String command;

    @SerializedName("setting")
    private DmmGamesSdkJsonSetting settings;

    @SerializedName("params")
    private JsonObject params;

    public String getCommand() {
        return command;
    }

    /**
     * Parses the command again on each call rather than caching it. Yields null when the command
     * is missing or matches no kind, so callers need a null branch.
     */
    public DmmGamesStoreSdkBridgeSdkCommandKind getCommandKind() {
        return DmmGamesStoreSdkBridgeSdkCommandKind.valueFrom(command);
    }

    /**
     * Gson builds the concrete JSON setting type declared on the field, and it is handed out as
     * the broader setting type.
     */
    public DmmGamesSdkSetting getSettings() {
        return settings;
    }

    public JsonObject getParams() {
        return params;
    }
}
