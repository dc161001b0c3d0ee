/*
 * Sets up service cookies. After wiping all cookies, it writes the profile id as dmm_app_uid and
 * the secure id as secid on both the general and adult domains, then three fixed flag cookies on
 * the adult domain. Each write goes through the base class, so on pre-5.0 devices every cookie is
 * synced separately.
 */
package com.galratix.games.android.webview.cookie.service;

import android.content.Context;

import com.galratix.games.android.webview.cookie.base.DmmGamesAndroidWebViewCookieManager;

public class DmmGamesAndroidWebViewServiceCookieManager extends DmmGamesAndroidWebViewCookieManager {

	static public final String COOKIE_UNIQUEID = "dmm_app_uid";
	static public final String COOKIE_SECUREID = "secid";

	static private final String COOKIE_URL = "galratix.com";
	static private final String COOKIE_DOMAIN_GENERAL = ".galratix.com";

	static private final String COOKIE_ADULT_URL = "dmm.co.jp";
	static private final String COOKIE_DOMAIN_ADULT = ".dmm.co.jp";

	@Override
	public void setCookie(Context context, String profileId, String secureId) {

		// removeAllCookies runs first so cookies from a previous profile do not mix with the new
		// ones.
		this.resetCookie(context);

		//DMMゲームポータル（一般・アダルト）、共通のクッキー
		setCookie(context, COOKIE_URL, COOKIE_UNIQUEID, profileId, COOKIE_DOMAIN_GENERAL, false, false);
		setCookie(context, COOKIE_ADULT_URL, COOKIE_UNIQUEID, profileId, COOKIE_DOMAIN_ADULT, false, false);
		setCookie(context, COOKIE_URL, COOKIE_SECUREID, secureId, COOKIE_DOMAIN_GENERAL, false, false);
		setCookie(context, COOKIE_ADULT_URL, COOKIE_SECUREID, secureId, COOKIE_DOMAIN_ADULT, false, false);
		// secid is written again, this time with the secure attribute. Name, domain and default
		// path match the writes above, so under standard cookie matching these replace them.
		setCookie(context, COOKIE_URL, COOKIE_SECUREID, secureId, COOKIE_DOMAIN_GENERAL, true, false);
		setCookie(context, COOKIE_ADULT_URL, COOKIE_SECUREID, secureId, COOKIE_DOMAIN_ADULT, true, false);

		//DMMゲームポータル（アダルト）
		setCookie(context, COOKIE_ADULT_URL, "dmm_app", "1", COOKIE_DOMAIN_ADULT, false, false);
		// These flags are adult-domain only and are set as plain cookies, without secure or
		// httpOnly.
		setCookie(context, COOKIE_ADULT_URL, "debug-level", "0", COOKIE_DOMAIN_ADULT, false, false);
		setCookie(context, COOKIE_ADULT_URL, "sp_decleared_age_check", "1", COOKIE_DOMAIN_ADULT, false, false);

	}

	@Override
	public void resetCookie(Context context){


		this.removeAllCookies(context);


	}
}
