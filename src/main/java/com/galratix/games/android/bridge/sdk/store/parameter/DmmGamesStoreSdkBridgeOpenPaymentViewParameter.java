/*
 * Holds the body of an open-payment request, with Gson mapping the JSON keys requestCode and
 * payment onto the two fields. Either field stays null when its key is absent, so callers must
 * check before unboxing requestCode.
 */
package com.galratix.games.android.bridge.sdk.store.parameter;

import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.google.gson.annotations.SerializedName;

public class DmmGamesStoreSdkBridgeOpenPaymentViewParameter {

    @SerializedName("requestCode")
    private Integer requestCode;

    @SerializedName("payment")
    private DmmGamesPaymentApi.Response.Model payment;

    public Integer getRequestCode() {
        return requestCode;
    }

    public DmmGamesPaymentApi.Response.Model getPayment() {
        return payment;
    }
}
