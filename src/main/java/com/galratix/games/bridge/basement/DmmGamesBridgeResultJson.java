package com.galratix.games.bridge.basement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every bridge result: the SDK version, and the error when the call failed (absent from
 * the JSON otherwise). Both are exposed, like the OpenSocial result's fields, so that a result
 * written with the exposed fields alone keeps them.
 */
public class DmmGamesBridgeResultJson {
    @Expose
    @SerializedName("sdkVersion")
    private String sdkVersion;

    @Expose
    @SerializedName("error")
    private DmmGamesErrorJson error;

    public DmmGamesBridgeResultJson(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public DmmGamesBridgeResultJson(String sdkVersion, Throwable error) {
        this(sdkVersion);
        // A null error leaves the field null. Gson omits null fields, so a success result carries
        // only sdkVersion.
        if (error != null) {
            this.error = new DmmGamesErrorJson(error);
        }
    }

    /**
     * Lets subclasses replace the error after construction.
     */
    protected void setError(DmmGamesErrorJson error) {
        this.error = error;
    }
}
