/*
 * Forwards init, boot, signup and spend to the AIADSDK library, using event IDs from the
 * AiADSdkEventId passed to init. Each call is logged, and any exception is printed and swallowed.
 */
package com.galratix.games.android.marketing.impl;

import android.content.Context;

import com.zaltavik.AIADSDK;
import com.galratix.games.log.Log;
import com.galratix.games.marketing.AiADSdkEventId;

public class AiADSdkForProductionRelease extends AbstractAiADSdk {

	/**
	 * Set by init and read by every send method, so init must run before boot, signup or spend.
	 */
	private AiADSdkEventId eventId;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final Context context, final AiADSdkEventId eventId) {
		this.eventId = eventId;
		try {
			Log.debug().println("AIAD Call Init");
			AIADSDK.init(context, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendFirstBoot() {

		try {
			// Built only for the log line and skips null IDs, while the boot call below receives
			// the list exactly as returned.
			final StringBuilder str = new StringBuilder();
			for (final Long id : eventId.getFirstBootEventIds()) {
				if (id == null) {
					continue;
				}
				str.append(id).append(", ");
			}

			Log.debug().println("AIAD Call First Boot : { " + str + " }");
			AIADSDK.boot(eventId.getFirstBootEventIds());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendBoot() {
		try {
			final StringBuilder str = new StringBuilder();
			for (final Long id : eventId.getBootEventIds()) {
				if (id == null) {
					continue;
				}
				str.append(id).append(", ");
			}

			Log.debug().println("AIAD Call Boot : { " + str + " }");
			AIADSDK.boot(eventId.getBootEventIds());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void syncWithOlgId(final String olgId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void signup(final String memberId) {
		try {
			// Makes one signUp call per non-null ID: for IDs [10, null, 20] the SDK gets
			// signUp(10, memberId) and then signUp(20, memberId). An exception ends the loop, so
			// the remaining IDs are not sent.
			for (final Long id : eventId.getSignupEventIds()) {
				if (id == null) {
					continue;
				}
				Log.debug().println("AIAD Call Signup : { evid : " + id + ", memberId : " + memberId + " }");
				AIADSDK.signUp(id, memberId);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void spend(final String memberId, final double amount) {
		try {
			// Works the same way as signup: one spend call per non-null ID, each with the same
			// memberId and amount.
			for (final Long id : eventId.getSpendEventIds()) {
				if (id == null) {
					continue;
				}
				Log.debug().println("AIAD Call Spend : { evid : " + id + ", memberId : " + memberId + ", amount : " + amount + " }");
				AIADSDK.spend(id, memberId, amount);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
