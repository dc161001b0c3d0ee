/*
 * Result for a failed init. It carries a required int SDK init error code and optional boxed HTTP
 * status and API error codes, which may be null when no HTTP exchange or API error applies.
 */
package com.galratix.games.android.bridge.sdk.store.result;

import com.galratix.games.android.bridge.sdk.store.javascript.BuildConfig;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.google.gson.annotations.SerializedName;

public class DmmGamesStoreSdkBridgeSdkInitErrorResult extends DmmGamesBridgeResultJson {

    @SerializedName("sdkInitErrorCode")
    private int errorCode;

    @SerializedName("httpStatus")
    private Integer httpStatus;

    @SerializedName( "apiErrorCode")
    private Integer apiErrorCode;

    public DmmGamesStoreSdkBridgeSdkInitErrorResult(int errorCode, Integer httpStatus, Integer apiErrorCode) {
        super(BuildConfig.SDK_VERSION);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
        this.apiErrorCode = apiErrorCode;
    }

    /**
     * Same as the other constructor, but it also hands the cause to the base result type. That
     * lets the base record the failure along with the codes.
     */
    public DmmGamesStoreSdkBridgeSdkInitErrorResult(Throwable e, int errorCode, Integer httpStatus, Integer apiErrorCode) {
        super(BuildConfig.SDK_VERSION, e);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
        this.apiErrorCode = apiErrorCode;
    }
}
