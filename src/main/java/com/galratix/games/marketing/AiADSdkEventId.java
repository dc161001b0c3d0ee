/*
 * Supplies event ID lists for first boot, boot, signup and spend.
 */
package com.galratix.games.marketing;

import java.util.List;

public interface AiADSdkEventId {

    List<Long> getFirstBootEventIds();

    List<Long> getBootEventIds();

    List<Long> getSignupEventIds();

    List<Long> getSpendEventIds();
}
