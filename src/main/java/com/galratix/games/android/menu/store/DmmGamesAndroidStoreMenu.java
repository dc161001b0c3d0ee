/*
 * Opens each menu item as a store-app screen, the in-app web view or the external browser, taking
 * URLs and titles from the injected server config and settings. openMenuItem logs a usage event
 * and then dispatches on the kind. Intents started from a non-Activity context get the new-task
 * flag. Config and settings must be injected before any item opens, and the auth IDs are passed
 * only to web view pages.
 */
package com.galratix.games.android.menu.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.log.usage.EventKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

/** メニュー. */
public class DmmGamesAndroidStoreMenu implements DmmGamesAndroidInternalMenu {
	/** 一般版USERS/OLGEN用のアカウントページ. */
	private static final String DMM_ACCOUNT_PAGE_URL_GENERAL = "https://accounts.general.example/settings";

	/** 成人版USER/OLGEN用のアカウントページ. */
	private static final String DMM_ACCOUNT_PAGE_URL_ADULT = "https://accounts.adult.example/settings";

	/** 検証環境用のアカウントページURL (一般版). */
	private static final String DMM_ACCOUNT_PAGE_STG_URL_GENERAL = "https://stg-accounts.general.example/settings";

	/** 検証環境用のアカウントページURL (成人版). */
	private static final String DMM_ACCOUNT_PAGE_STG_URL_ADULT = "https://stg-accounts.adult.example/settings";

	/**
	 * Server config that gives the site type, page titles and URLs; the open methods read it
	 * without null checks.
	 */
	private ConfigGet.Entry configGet;
	/**
	 * The unique and secure IDs stay null until setAuthData is called, and are then passed as
	 * extras to web view pages.
	 */
	private String uniqueId;
	private String secureId;
	/**
	 * Supplies the environment, development mode, app ID and web view timeout.
	 */
	private DmmGamesSdkSetting setting;

	protected ConfigGet.Entry getConfigGet() {
		return configGet;
	}

	protected String getUniqueId() {
		return uniqueId;
	}

	protected String getSecureId() {
		return secureId;
	}

	protected DmmGamesSdkSetting getSetting() {
		return setting;
	}

	/** {@inheritDoc} */
	@Override
	public void setAuthData(final String uniqueId, final String secureId) {
		this.uniqueId = uniqueId;
		this.secureId = secureId;
	}

	/** {@inheritDoc} */
	@Override
	public void setConfigGet(final ConfigGet.Entry configGet) {
		this.configGet = configGet;
	}

	/** {@inheritDoc} */
	@Override
	public void setSetting(final DmmGamesSdkSetting setting) {
		this.setting = setting;
	}

	/** {@inheritDoc} */
	@Override
	public void openMenuItem(final Context context, final DmmGamesAndroidMenu.Kind kind) {
		// A null context returns early, before the usage event is logged.
		if (context == null) {
			return;
		}

		// Logged for every kind before the page opens, so the event is recorded even if opening
		// afterwards fails.
		UsageLogSender.sendEvent(EventKind.MENU, kind.name());

		switch (kind) {
			case DMM_GAMES_STORE:
				openDmmGamesStore(context);
				break;
			case POINT_CHARGE:
				openPointCharge(context);
				break;
			case SETTINGS:
				openSettings(context);
				break;
			case MY_GAME:
				openMyGame(context);
				break;
			case COMMUNITY:
				openCommunity(context);
				break;
			case TERM:
				openTerms(context);
				break;
			case INQUIRY:
				openInquiry(context);
				break;
			case ANNOUNCEMENT:
				openAnnouncement(context);
				break;
			case DMM_ACCOUNT_PAGE:
				openDmmAccountPage(context);
				break;
			case APPLICATION_UPDATE:
				openUpdateView(context);
				break;
		}
	}

	/**
	 * Starting an activity from a non-Activity context, such as the application context, requires
	 * FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
	 */
	private Intent setNewTaskFlagIfNotActivity(final Context context, final Intent intent) {
		if (intent == null) {
			return null;
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * The boolean asks the store util for the store top page of either the adult or the general
	 * site.
	 */
	private void openDmmGamesStore(final Context context) {
		context.startActivity(setNewTaskFlagIfNotActivity(context,
				DmmGamesAndroidStoreUtil.getGamesStoreTopIntent(context, configGet.getSite() == ConfigGet.Site.ADULT)));
	}

	/**
	 * Point charge, settings and inquiry open in the in-app web view with a title and URL from the
	 * server config, while terms and community go to the external browser.
	 */
	private void openPointCharge(final Context context) {
		final String title = configGet.getTitles().getPoint();
		final String url = configGet.getWebView().getPoint();
		openWebView(context, title, url);
	}

	private void openMyGame(final Context context) {
		context.startActivity(setNewTaskFlagIfNotActivity(context,
				DmmGamesAndroidStoreUtil.getGamesStoreMyGameIntent(context, configGet.getSite() == ConfigGet.Site.ADULT)));
	}

	private void openAnnouncement(final Context context) {
		context.startActivity(setNewTaskFlagIfNotActivity(context,
				DmmGamesAndroidStoreUtil.getGamesStoreAnnouncementIntent(context, configGet.getSite() == ConfigGet.Site.ADULT)));
	}

	private void openTerms(final Context context) {
		final String url = configGet.getPortalApp().getRule();
		openBrowser(context, url);
	}

	private void openSettings(final Context context) {
		final String title = configGet.getTitles().getSetting();
		final String url = configGet.getWebView().getSetting();
		openWebView(context, title, url);
	}

	private void openCommunity(final Context context) {
		final String url = configGet.getPortalApp().getCommunity();
		openBrowser(context, url);
	}

	private void openInquiry(final Context context) {
		final String title = configGet.getTitles().getInquiry();
		final String url = configGet.getWebView().getInquiry();
		openWebView(context, title, url);
	}

	/**
	 * ユーザーアカウントページを開く.<br>
	 * サイト種別と接続環境を元にして開くページを切り替える.
	 *
	 * @param context コンテキスト
	 */
	private void openDmmAccountPage(final Context context) {
		// Site and environment pick one of four URLs. An adult site on PRODUCTION gives the adult
		// account page, and an adult site on any other environment gives the adult staging page.
		// The general site splits the same way.
		final boolean isAdult = configGet.getSite() == ConfigGet.Site.ADULT;
		final boolean isProduction = setting.getEnvironment() == Environment.PRODUCTION;

		String url;
		if (isAdult) {
			if (isProduction) {
				url = DMM_ACCOUNT_PAGE_URL_ADULT;
			} else {
				url = DMM_ACCOUNT_PAGE_STG_URL_ADULT;
			}
		} else {
			if (isProduction) {
				url = DMM_ACCOUNT_PAGE_URL_GENERAL;
			} else {
				url = DMM_ACCOUNT_PAGE_STG_URL_GENERAL;
			}
		}
		openBrowser(context, url);
	}

	/** ブラウザーを開く. */
	protected void openBrowser(final Context context, final String url) {
		final Intent intent = setNewTaskFlagIfNotActivity(context, new Intent());
		if ((url != null) && (Uri.parse(url) != null)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.dmm_games_no_community_this_game, Toast.LENGTH_LONG).show();
		}
	}

	private void openWebView(final Context context, final String pageTitle, final String pageUrl) {
		// Extras are passed under these bundle keys. The development mode is sent as its enum
		// name, and the auth IDs may be null if setAuthData was never called.
		final Intent intent = setNewTaskFlagIfNotActivity(context, new Intent(context, DmmGamesWebViewActivity.class));
		intent.putExtra("bundlePageUrl", pageUrl);
		intent.putExtra("bundleDevelopmentMode", setting.getDevelopmentMode().name());
		intent.putExtra("bundleUniqueId", uniqueId);
		intent.putExtra("bundleSecureId", secureId);
		intent.putExtra("bundlePageTitle", pageTitle);
		intent.putExtra("bundleTimeoutMillis", setting.getWebViewTimeoutMillis());
		context.startActivity(intent);
	}

	/**
	 * ストアアプリのゲーム詳細画面を開きます.
	 * サンドボックス時はストアアプリのトップページを開きます.
	 * @param context コンテキスト
	 */
	protected void openUpdateView(final Context context) {
		// In sandbox mode a notice toast is shown and the store top page opens instead of the game
		// detail page.
		if (setting.getDevelopmentMode() == DevelopmentMode.SANDBOX) {
			Toast.makeText(context, R.string.dmm_games_open_update_sandbox_notice, Toast.LENGTH_LONG).show();
			openDmmGamesStore(context);
			return;
		}

		final Intent intent = DmmGamesAndroidStoreUtil.getGameDetailIntent(
				context, configGet.getSite() == ConfigGet.Site.ADULT, setting.getAppId());
		// The new-task flag is set here whatever the context type, unlike the other store intents.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
