/*
 * Gson data holder for the marketingEventIds block, mapping keys firstBoot, boot, signup and spend
 * to lists of event IDs.
 */
package com.galratix.games.sdk.setting.json;

import com.google.gson.annotations.SerializedName;
import com.galratix.games.marketing.AiADSdkEventId;

import java.util.List;

public class DmmGamesSdkJsonEventId implements AiADSdkEventId {

    /**
     * A missing key leaves the list null; the getters return it as is, not an empty list.
     */
    @SerializedName("firstBoot")
    private List<Long> firstBootEventIds;

    @SerializedName("boot")
    private List<Long> bootEventIds;

    @SerializedName("signup")
    private List<Long> signupEventIds;

    @SerializedName("spend")
    private List<Long> spendEventIds;

    @Override
    public List<Long> getFirstBootEventIds() {
        return firstBootEventIds;
    }

    @Override
    public List<Long> getBootEventIds() {
        return bootEventIds;
    }

    @Override
    public List<Long> getSignupEventIds() {
        return signupEventIds;
    }

    @Override
    public List<Long> getSpendEventIds() {
        return spendEventIds;
    }
}
