/*
 * Replaces two menu items with browser pages when the games store app is not installed, and opens
 * the update screen through an activity loaded by name. openMenuItem asks isHandleMenuKind whether
 * to take over, builds the page address through getTransitionUrl, logs a usage event and hands the
 * address to the inherited openBrowser. The address depends on the inherited SDK setting (staging
 * or production format) and the inherited config (adult or general domain suffix). Every case it
 * does not take over, and every failure to start the update activity, goes to the parent class.
 */
package com.galratix.games.android.menu.store.optional;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.menu.store.DmmGamesAndroidStoreMenu;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.EventKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

import java.util.Locale;

/**
 * optional-store 未導入にて、一部項目を Web View で表示する Menu.<br>
 */
public class DmmGamesAndroidOptionalStoreMenu extends DmmGamesAndroidStoreMenu {

    /**
     * Substituted for the %s in each URL format; getDomain picks the adult suffix only when the
     * config marks the site as adult.
     */
    private static final String GENERAL_DOMAIN = "com";
    private static final String ADULT_DOMAIN = "co.jp";
    private static final String MY_GAME_WEB_PAGE_URL_FORMAT_PROD = "https://library.games.dmm.%s/";
    private static final String MY_GAME_WEB_PAGE_URL_FORMAT_STG = "https://library.stg.games.dmm.%s/";
    private static final String ANNOUNCE_WEB_PAGE_URL_FORMAT = "https://message.games.dmm.%s/list/";
    /**
     * Resolved by name at runtime, so this class needs no compile-time link to it; if the class is
     * absent, Class.forName throws and the parent's update view is used.
     */
    private static final String UPDATE_ACTIVITY_CLASS_NAME = "com.galratix.games.android.sdk.store.optional.DmmGamesUpdateGameActivity";

    @Override
    protected void openUpdateView(Context context) {
        try {
            Class<?> clazz = Class.forName(UPDATE_ACTIVITY_CLASS_NAME);
            Intent intent = new Intent(context, clazz);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context such as the application context.
            if (!(context instanceof Activity)) {
                // Activity でない場合は、FLAG_ACTIVITY_NEW_TASK をセット
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable tr) {
            // Catching Throwable also covers linkage errors from the reflective load; the trace
            // goes to Log.err() before falling back.
            tr.printStackTrace(Log.err());
            super.openUpdateView(context);
        }
    }

    @Override
    public void openMenuItem(Context context, DmmGamesAndroidMenu.Kind menuKind) {
        // Only ANNOUNCEMENT and MY_GAME are taken over, and only while the store app is absent;
        // every other kind reaches the parent unchanged.
        if (!isHandleMenuKind(context, menuKind)) {
            super.openMenuItem(context, menuKind);
            return;
        }

        String transitionUrl = getTransitionUrl(menuKind);
        // Keeps the parent as fallback if the kinds accepted above and the kinds mapped in
        // getTransitionUrl ever diverge.
        if (transitionUrl == null) {
            super.openMenuItem(context, menuKind);
            return;
        }
        // The event is sent only for items opened here, named by the enum constant.
        UsageLogSender.sendEvent(EventKind.MENU, menuKind.name());
        openBrowser(context, transitionUrl);
    }

    private String getTransitionUrl(DmmGamesAndroidMenu.Kind menuKind) {
        if (menuKind == DmmGamesAndroidMenu.Kind.ANNOUNCEMENT) {
            return getAnnounceWebPageUrl();
        } else if (menuKind == DmmGamesAndroidMenu.Kind.MY_GAME) {
            return getMyGamePageUrl();
        }
        return null;
    }

    private boolean isHandleMenuKind(Context context, DmmGamesAndroidMenu.Kind menuKind) {
        boolean mayHandleMenuKind = menuKind == DmmGamesAndroidMenu.Kind.ANNOUNCEMENT
                || menuKind == DmmGamesAndroidMenu.Kind.MY_GAME;
        boolean isGamesInstalled = DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context);
        return mayHandleMenuKind && !isGamesInstalled;
    }

    private String getMyGamePageUrl() {
        String formatUrl;
        DmmGamesSdkSetting sdkSetting = getSetting();
        // A null setting counts as production, so only an explicit STAGING environment selects the
        // staging format.
        if (sdkSetting != null && sdkSetting.getEnvironment() == Environment.STAGING) {
            formatUrl = MY_GAME_WEB_PAGE_URL_FORMAT_STG;
        } else {
            formatUrl = MY_GAME_WEB_PAGE_URL_FORMAT_PROD;
        }
        // Locale.ENGLISH keeps formatting independent of the device locale; for example, an adult
        // config in staging yields the staging format with "co.jp" substituted.
        return String.format(Locale.ENGLISH, formatUrl, getDomain());
    }

    private String getAnnounceWebPageUrl() {
        return String.format(Locale.ENGLISH, ANNOUNCE_WEB_PAGE_URL_FORMAT, getDomain());
    }

    private String getDomain() {
        return isAdult() ? ADULT_DOMAIN : GENERAL_DOMAIN;
    }

    /**
     * 取得した config/get の内容から R18 判定.<br>
     *
     * @return R18かどうか.<br>
     */
    private boolean isAdult() {
        // A null config counts as non-adult, giving the "com" suffix.
        ConfigGet.Entry configGet = getConfigGet();
        return configGet != null
                && configGet.getSite() == ConfigGet.Site.ADULT;
    }
}
