/*
 * Builds the menu implementation chosen by the standalone-auth setting, loading its class by name
 * and injecting config and settings. Auth data is not set here and must be supplied afterwards
 * through setAuthData. A null config or setting yields null.
 */
package com.galratix.games.android.menu;

import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.log.Log;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * 共通メニューを生成するファクトリ.
 */
public class DmmGamesAndroidMenuFactory {
	public static DmmGamesAndroidInternalMenu createMenu(final ConfigGet.Entry configGet, final DmmGamesSdkSetting setting) {
		if (configGet == null || setting == null) {
			return null;
		}

		// A setting of true selects OPTIONAL_STORE and false selects STORE, because valueFrom
		// returns the first constant whose flag matches.
		final DmmGamesAndroidInternalMenu menu = Implementations.valueFrom(setting.isStandaloneAuthEnable()).createInstance();
		if (menu == null) {
			return null;
		}

		menu.setConfigGet(configGet);
		menu.setSetting(setting);

		return menu;
	}

	private DmmGamesAndroidMenuFactory() {
	}

	/**
	 * Pairs each menu class name with the standalone-auth flag value it serves.
	 */
	private static enum Implementations {
		STORE("com.galratix.games.android.menu.store.DmmGamesAndroidStoreMenu", false),
		OPTIONAL_STORE("com.galratix.games.android.menu.store.optional.DmmGamesAndroidOptionalStoreMenu", true)
		;

		private final String className;
		private final boolean isStandaloneAuthEnable;

		private Implementations(final String className, final boolean isStandaloneAuthEnable) {
			this.className = className;
			this.isStandaloneAuthEnable = isStandaloneAuthEnable;
		}

		/**
		 * The class is loaded by reflection; any Throwable, such as the optional class being
		 * absent from the build, is logged and the plain STORE menu is created instead.
		 */
		public DmmGamesAndroidInternalMenu createInstance() {
			try {
				return (DmmGamesAndroidInternalMenu) Class.forName(className).newInstance();
			} catch (final Throwable e) {
				e.printStackTrace(Log.err());
				return STORE.createInstance();
			}
		}

		public static Implementations valueFrom(final boolean isStandaloneAuthEnable) {
			for (final Implementations v : values()) {
				if (v.isStandaloneAuthEnable == isStandaloneAuthEnable) {
					return v;
				}
			}
			return STORE;
		}
	}
}
