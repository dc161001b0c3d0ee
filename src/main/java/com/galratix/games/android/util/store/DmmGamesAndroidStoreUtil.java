/*
 * Builds Intents that open pages of the games store app, or open a browser install page for the
 * store when its package is not installed. Each store-targeting builder first checks installation
 * by scanning installed applications for the store package name. The fallback views an
 * install-page URL whose domain suffix getUrlDomain picks from isAdult. Most builders address a
 * fixed store activity by class name; the game-detail builder instead views a store URL for a
 * content ID and then pins the store activity that the package manager resolves for it.
 */
package com.galratix.games.android.util.store;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * FANZAゲームストアが未インストールのときも値を入れることがあるので注意
 */
public class DmmGamesAndroidStoreUtil {
    /**
     * Domain suffix used when isAdult is true; the next constant is used when it is false.
     */
    private static final String DOMAIN_ADULT = "co.jp";
    private static final String DOMAIN_GENERAL = "com";
    /**
     * Fully qualified activity class inside the store package, targeted explicitly by the auth
     * intent.
     */
    private static final String DMM_GAMES_STORE_AUTH_ACTIVITY_NAME = "com.galratix.app.store.auth.activity.DmmGameAutoAuthenticationActivity";
    private static final String DMM_GAMES_STORE_INSTALL_PAGE_URL_FORMAT = "https://www.dmm.%s/netgame/app/appstore/download.html";
    private static final String DMM_GAMES_STORE_PACKAGE_NAME = "com.galratix.app.store";
    /**
     * Extra key that the auth intent always sets to true.
     */
    private static final String REQUEST_KEY_REFERER_USER_ON_RESULT = "loginActivityRefererUserOnResult";
    /**
     * Extra key carrying isAdult for the top, my-game and announcement intents.
     */
    private static final String DMM_GAMES_STORE_KEY_IS_ADULT = "extrakeyIsAdult";

    private static final String DMM_GAMES_STORE_MAIN_ACTIVITY = "com.galratix.app.store.activity.MainActivity";
    private static final String DMM_GAMES_STORE_MY_GAME_ACTIVITY = "com.galratix.app.store.activity.MyAppActivity";
    private static final String DMM_GAMES_STORE_ANNOUNCEMENT_ACTIVITY = "com.galratix.app.store.activity.AnnouncementListActivity";
    /**
     * Has two placeholders: the domain suffix first, then the content ID.
     */
    private static final String FORMAT_DOWNLOAD_URL_ON_STORE = "https://www.dmm.%s/app/-/appstore/download?action=detail&content_id=%s&is_digital=0";

    private DmmGamesAndroidStoreUtil() {
    }

    /**
     * A null context counts as not installed. Otherwise every installed application, fetched with
     * flags 0, is compared by package name.
     */
    public static boolean isGamesStoreInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        for (ApplicationInfo app : applications) {
            if (DMM_GAMES_STORE_PACKAGE_NAME.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs no Context, so it is also what callers with a null context receive, since the install
     * check returns false for them.
     */
    public static Intent getGamesStoreInstallPageIntent(boolean isAdult) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(DMM_GAMES_STORE_INSTALL_PAGE_URL_FORMAT, getUrlDomain(isAdult))));
        return intent;
    }

    public static Intent getGamesStoreAuthIntent(Context context, boolean isAdult) {
        // Unlike the other store intents, this one uses ACTION_SEND with an explicit class and
        // adds no isAdult extra.
        if (!isGamesStoreInstalled(context)) {
            return getGamesStoreInstallPageIntent(isAdult);
        }
        Intent intent = new Intent();
        intent.setClassName(DMM_GAMES_STORE_PACKAGE_NAME, DMM_GAMES_STORE_AUTH_ACTIVITY_NAME);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(REQUEST_KEY_REFERER_USER_ON_RESULT, true);
        return intent;
    }

    /**
     * The top, my-game and announcement builders differ only in the target activity; all of them
     * pass isAdult as an extra.
     */
    public static Intent getGamesStoreTopIntent(Context context, boolean isAdult) {
        if (!isGamesStoreInstalled(context)) {
            return getGamesStoreInstallPageIntent(isAdult);
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DMM_GAMES_STORE_PACKAGE_NAME, DMM_GAMES_STORE_MAIN_ACTIVITY));
        intent.putExtra(DMM_GAMES_STORE_KEY_IS_ADULT, isAdult);
        return intent;
    }

    public static Intent getGamesStoreMyGameIntent(Context context, boolean isAdult) {
        if (!isGamesStoreInstalled(context)) {
            return getGamesStoreInstallPageIntent(isAdult);
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DMM_GAMES_STORE_PACKAGE_NAME, DMM_GAMES_STORE_MY_GAME_ACTIVITY));
        intent.putExtra(DMM_GAMES_STORE_KEY_IS_ADULT, isAdult);
        return intent;
    }

    public static Intent getGamesStoreAnnouncementIntent(Context context, boolean isAdult) {
        if (!isGamesStoreInstalled(context)) {
            return getGamesStoreInstallPageIntent(isAdult);
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DMM_GAMES_STORE_PACKAGE_NAME, DMM_GAMES_STORE_ANNOUNCEMENT_ACTIVITY));
        intent.putExtra(DMM_GAMES_STORE_KEY_IS_ADULT, isAdult);
        return intent;
    }

    /**
     * @param context   コンテキスト
     * @param isAdult   true=成年向け/通常版, false=全年齢向け
     * @param contentId コンテンツID
     * @return インストールされていれば詳細画面を表示するためのIntent（未インストール時ならインストールページに遷移するためのIntent）
     */
    public static Intent getGameDetailIntent(Context context, boolean isAdult, String contentId) {
        // The install check also guarantees a non-null context for setGamesStoreComponent below.
        if (!isGamesStoreInstalled(context)) {
            return getGamesStoreInstallPageIntent(isAdult);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Formatting uses a fixed locale so the URL does not depend on the device locale. For
        // example, isAdult false selects the general suffix, followed by the given content ID.
        intent.setData(Uri.parse(String.format(
                Locale.ENGLISH, FORMAT_DOWNLOAD_URL_ON_STORE, getUrlDomain(isAdult), contentId)));
        return setGamesStoreComponent(context, intent);
    }

    /**
     * インテントにゲームストアのパッケージ名とクラス名を設定。端末内の応用アプリ一覧から取得。
     *
     * @param intent ゲームストアのパッケージ名とクラス名を設定するインテント
     * @return 設定に成功すればゲームストアのパッケージ名とクラス名を設定したIntent, 設定できなかったときは元のIntent, contextかintentがnullのときはnull
     */
    private static Intent setGamesStoreComponent(Context context, Intent intent) {
        // Returns null only for null input; every other path returns the intent, pinned or not.
        if (intent == null || context == null) {
            return null;
        }
        try {
            // Lists the activities that can view this URL and pins the first one from the store
            // package that has a class name, so the URL opens in the store app.
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (appList == null) {
                return intent;
            }
            for (ResolveInfo info : appList) {
                if (info == null || info.activityInfo == null || !DMM_GAMES_STORE_PACKAGE_NAME.equals(info.activityInfo.packageName)) {
                    continue;
                }
                final String className = info.activityInfo.name;
                if (className == null) {
                    // クラス名が取れないときは次の候補を探す
                    continue;
                }
                final ComponentName componentName = new ComponentName(DMM_GAMES_STORE_PACKAGE_NAME, className);
                intent.setComponent(componentName);
                return intent;
            }
        } catch (Throwable e) {
            // On any error the intent is returned without a component, so the system resolves it
            // normally.
            e.printStackTrace();
            return intent;
        }
        // ゲームストアが見つからなかったときはこっちに入る
        return intent;
    }

    /**
     * Selects the domain suffix used by both URL formats.
     */
    private static String getUrlDomain(boolean isAdult) {
        return isAdult ? DOMAIN_ADULT : DOMAIN_GENERAL;
    }
}
