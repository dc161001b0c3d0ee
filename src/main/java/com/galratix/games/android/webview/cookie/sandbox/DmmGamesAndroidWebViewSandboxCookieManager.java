/*
 * Sets up sandbox cookies. It clears every cookie, stores the secure id as a DVAL cookie on both
 * the general and adult domains, then adds three fixed flag cookies on the adult domain only.
 */
package com.galratix.games.android.webview.cookie.sandbox;

import android.content.Context;

import com.galratix.games.android.webview.cookie.base.DmmGamesAndroidWebViewCookieManager;

public class DmmGamesAndroidWebViewSandboxCookieManager extends DmmGamesAndroidWebViewCookieManager {

	static public final String COOKIE_DVAL = "DVAL";

	static private final String COOKIE_URL = "galratix.com";
	static private final String COOKIE_DOMAIN_GENERAL = ".galratix.com";

	static private final String COOKIE_ADULT_URL = "dmm.co.jp";
	static private final String COOKIE_DOMAIN_ADULT = ".dmm.co.jp";

	@Override
	public void setCookie(Context context, String profileId, String secureId) {

		// Clearing first means no cookie from an earlier login survives. If secureId is null, the
		// base setCookie skips both DVAL writes.
		this.resetCookie(context);

		//DMMゲームポータル（一般）、共通のクッキー
		setCookie(context, COOKIE_URL, COOKIE_DVAL, secureId, COOKIE_DOMAIN_GENERAL, false, false);

		//DMMゲームポータル（アダルト）、共通のクッキー
		setCookie(context, COOKIE_ADULT_URL, COOKIE_DVAL, secureId, COOKIE_DOMAIN_ADULT, false, false);
		// These fixed flags go to the adult domain alone, and none has secure or httpOnly set.
		setCookie(context, COOKIE_ADULT_URL, "dmm_app", "1", COOKIE_DOMAIN_ADULT, false, false);
		setCookie(context, COOKIE_ADULT_URL, "debug-level", "0", COOKIE_DOMAIN_ADULT, false, false);
		setCookie(context, COOKIE_ADULT_URL, "sp_decleared_age_check", "1", COOKIE_DOMAIN_ADULT, false, false);

	}

	@Override
	public void resetCookie(Context context){


		this.removeAllCookies(context);


	}

}
