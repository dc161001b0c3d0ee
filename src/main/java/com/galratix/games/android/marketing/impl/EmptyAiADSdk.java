/*
 * A dry-run implementation that uses the same event IDs as the production class but only writes
 * what would be sent to the Android log. It makes no SDK calls.
 */
package com.galratix.games.android.marketing.impl;

import android.content.Context;
import android.util.Log;

import com.galratix.games.marketing.AiADSdkEventId;

import java.util.List;

public class EmptyAiADSdk extends AbstractAiADSdk {
	private static final String TAG = EmptyAiADSdk.class.getSimpleName();

	/**
	 * Set by init; the boot, signup and spend methods dereference it, so init must run first.
	 */
	private AiADSdkEventId eventId;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final Context context, final AiADSdkEventId eventId) {
		this.eventId = eventId;

		Log.d(TAG, "Init(Dry Run)");
	}

	/**
	 * Formats IDs for the log, skipping nulls and leaving a trailing separator: [10, null, 20]
	 * gives "{10, 20, }", and a null list gives an empty string.
	 */
	private static String getEventIdString(final List<Long> eventIds) {
		if (eventIds == null) {
			return "";
		}
		final StringBuilder strBld = new StringBuilder();
		strBld.append('{');
		for (final Long id : eventIds) {
			if (id == null) {
				continue;
			}
			strBld.append(id).append(", ");
		}
		return strBld.append('}').toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendFirstBoot() {
		Log.d(TAG, "First boot(Dry Run):" + getEventIdString(eventId.getFirstBootEventIds()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendBoot() {
		Log.d(TAG, "Boot(Dry Run):" + getEventIdString(eventId.getBootEventIds()));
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
		Log.d(TAG, "signup(Dry Run), memberID : " + memberId + ", :" + getEventIdString(eventId.getSignupEventIds()));
	}

	@Override
	public void spend(final String memberId, final double amount) {
		Log.d(TAG, "spend(Dry Run), memberID : " + memberId + ", amount : " + amount + ", :" + getEventIdString(eventId.getSpendEventIds()));
	}

}
