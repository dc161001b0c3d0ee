/*
 * Gson fills amount from the JSON; when the key is absent, the field keeps 0.0.
 */
package com.galratix.games.android.bridge.sdk.store.parameter;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound parameters of sendSpendEvent: {"amount": 100}.
 */
public class DmmGamesStoreSdkBridgeSendSpendParameter {

    @SerializedName("amount")
    private double amount;

    public double getAmount() {
        return amount;
    }
}
