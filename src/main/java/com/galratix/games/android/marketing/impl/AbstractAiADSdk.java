/*
 * Splits boot tracking into a first-boot or a repeat-boot report, remembering in private
 * SharedPreferences whether boot has already run on this install; subclasses supply the two send
 * methods.
 */
package com.galratix.games.android.marketing.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.games.android.marketing.AiADSdk;

public abstract class AbstractAiADSdk implements AiADSdk {
	private static final String PREF_NAME = AbstractAiADSdk.class.getName();
	private static final String PREF_KEY_FIRST_BOOT = "first_boot";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void boot(final Context context) {
		if (isFirstBoot(context)) {
			sendFirstBoot();
		} else {
			sendBoot();
		}
	}

	private static boolean isFirstBoot(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Only the key's presence matters; the stored false value is never read. On the first call
		// after install the key is absent, so this returns true and writes it; later calls return
		// false.
		final boolean ret = !pref.contains(PREF_KEY_FIRST_BOOT);
		if (ret) {
			pref.edit().putBoolean(PREF_KEY_FIRST_BOOT, false).commit();
		}
		return ret;
	}

	protected abstract void sendFirstBoot();
	protected abstract void sendBoot();
}
