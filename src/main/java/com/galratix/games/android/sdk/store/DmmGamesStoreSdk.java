/*
 * Builds and holds one process-wide SDK instance, created once by either createInstance overload
 * from a settings object. The constructor sets up, in order, the HTTP user agent, the store web
 * endpoint, the init usage log, the OAuth consumers, the mobile API endpoint, a single-thread
 * executor and a marketing SDK. Other classes in this package then fill in the session through
 * package-private setters: ids, open id, token, user id, config entry and menu. isInitialized only
 * turns true once both ids are set and the consumer is three-legged. The web view's user-id
 * callback and sendSpendEvent pass signup and spend events on to the marketing SDK.
 */
package com.galratix.games.android.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galratix.games.android.log.DmmGamesLogUserId;
import com.galratix.games.android.marketing.AiADSdk;
import com.galratix.games.android.marketing.impl.AiADSdkForProductionRelease;
import com.galratix.games.android.marketing.impl.EmptyAiADSdk;
import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.sdk.endpoint.ApiEndpoint;
import com.galratix.games.android.sdk.endpoint.ApiEndpointRegistry;
import com.galratix.games.android.sdk.store.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.android.sdk.store.internal.BuildConfig;
import com.galratix.games.android.sdk.store.internal.R;
import com.galratix.games.android.webview.DmmGamesSetUserIdCallback;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.mobile.MobileApi;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;
import com.galratix.games.sdk.setting.legacy.DmmGamesGamesSdkLegacySettings;
import com.galratix.games.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is an entry point of DGS Android SDK .
 */
public class DmmGamesStoreSdk {

    /**
     * Volatile so that getInstance, which is not synchronized, sees a fully constructed object
     * once createInstance has assigned it.
     */
    private volatile static DmmGamesStoreSdk instance;

    /**
     * The sandbox or production endpoint chosen in the constructor; setConfigEntry later adds the
     * social API endpoint to it.
     */
    private ApiEndpoint     endpoint;

    /**
     * A single-thread executor, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor;

    private String          uniqueId;

    private String          secureId;

    private String          userId;

    private String          openId;

    private String          accessToken;

    /**
     * isInitialized requires this consumer to report itself as three-legged.
     */
    private DmmOpenSocialApiOAuthConsumer consumer;

    /**
     * Cloned from consumer in the constructor, straight after the consumer is built from the key
     * and secret alone.
     */
    private DmmOpenSocialApiOAuthConsumer consumerWithoutOAuthToken;

    private DmmGamesAndroidMenu           menu;

    private DmmGamesSdkSetting            settings;

    /**
     * Null until setConfigEntry runs, and isAdult returns false while it is null.
     */
    private ConfigGet.Entry               configEntry;

    private AiADSdk                       aiADSdk;

    /**
     * Registered with the web view activity as the last constructor step. It reads aiADSdk each
     * time it fires and forwards the open id as a signup event, returning early if there is no
     * marketing SDK.
     */
    private DmmGamesSetUserIdCallback     setUserIdCallback = openId -> {
        if (aiADSdk == null) {
            return;
        }
        aiADSdk.signup(openId);
    };

    /**
     * Used as the prefix of getSdkVersion, for example the NATIVE type name that the
     * resource-based constructor passes.
     */
    private final String                  sdkType;

    public boolean isInitialized() {
        // Both ids must be non-empty and the consumer must be three-legged; the ids come only from
        // the package-private setters.
        return !StringUtil.isEmpty(uniqueId) && !StringUtil.isEmpty(secureId) && consumer.is3LeggedConsumer();
    }

    private void setStoreWebApiEndpoint() {
        // Production is the default, so any environment other than staging or development keeps
        // it.
        StoreWebApiEndpoint.Endpoint endpoint = StoreWebApiEndpoint.Endpoint.PRODUCTION;

        Environment environment = settings.getEnvironment();
        if (environment == Environment.STAGING) {
            endpoint = StoreWebApiEndpoint.Endpoint.STAGING;
        } else if (environment == Environment.DEVELOPMENT) {
            endpoint = StoreWebApiEndpoint.Endpoint.DEVELOP;
        }

        StoreWebApiEndpoint.setEndpoint(endpoint);
    }

    private DmmGamesStoreSdk(Context context, DmmGamesSdkSetting setting, String sdkType) {
        // Runs first, before the init log and any endpoint is set up.
        setDefaultUserAgent();

        Log.debug().println("########## SDK Version : " + setting.getSdkVersion() + " ##########");
        printDebugSettings(setting);

        // Must be assigned before setStoreWebApiEndpoint and isSandbox, because both read this
        // field rather than the constructor parameter.
        this.settings = setting;

        setStoreWebApiEndpoint();

        String userIdForLog = DmmGamesLogUserId.getUserIdForLog(context);
        UsageLogSender.sendInitLog(userIdForLog,
                setting.getAppId(),
                setting.getSdkVersion(),
                sdkType,
                isSandbox(),
                setting.getEnvironment().name());

        consumer = new DmmOpenSocialApiOAuthConsumer(setting.getConsumerKey(), setting.getConsumerSecret());
        consumerWithoutOAuthToken = consumer.clone();

        // Sandbox mode selects the sandbox registry entry, and every other mode selects
        // production.
        endpoint = setting.getDevelopmentMode() == DevelopmentMode.SANDBOX ? ApiEndpointRegistry.SANDBOX.newInstance()
                : ApiEndpointRegistry.PRODUCTION.newInstance();

        // The mobile API is pointed at the same endpoint object that getEndpoint returns.
        MobileApi.setEndpoint(endpoint);

        executor = Executors.newSingleThreadExecutor();

        aiADSdk = createAiADSdk(setting);
        // Passes the application context, so the marketing SDK never receives the caller's
        // activity.
        aiADSdk.init(context.getApplicationContext(), setting);

        this.sdkType = sdkType;

        // Registered last, so aiADSdk is already set when the callback can first fire.
        DmmGamesWebViewActivity.setSetUserIdCallback(setUserIdCallback);
    }

    private DmmGamesStoreSdk(Context context, int settingsRawResourceId) throws Throwable {
        // Reads legacy settings from a raw resource and reports the type as NATIVE. A failure
        // while reading them propagates, and createInstance wraps it.
        this(context, new DmmGamesGamesSdkLegacySettings(context, settingsRawResourceId),
                UsageLogSender.Type.NATIVE.name());
    }

    private static AiADSdk createAiADSdk(DmmGamesSdkSetting setting) {
        // Sandbox mode or a missing event id list yields the empty implementation, so aiADSdk is
        // never null after construction.
        return (isEnableAiADSdk(setting) ? new AiADSdkForProductionRelease() : new EmptyAiADSdk());
    }

    /**
     * The marketing SDK is enabled only outside sandbox mode and when every event id list is set.
     */
    private static boolean isEnableAiADSdk(DmmGamesSdkSetting setting) {
        if (setting.getDevelopmentMode() == DevelopmentMode.SANDBOX) {
            return false;
        }

        return (isNotEmptyEventIds(setting.getFirstBootEventIds())
                && isNotEmptyEventIds(setting.getBootEventIds())
                && isNotEmptyEventIds(setting.getSignupEventIds())
                && isNotEmptyEventIds(setting.getSpendEventIds()));
    }

    private static boolean isNotEmptyEventIds(List<Long> list) {
        // A null list and an empty list both count as not set.
        return list != null && list.size() > 0;
    }

    /**
     * Any later call returns with no effect, even if its arguments differ. A Throwable from the
     * constructor becomes DmmGamesStoreSdkInitializeException and leaves instance null, so a later
     * call may try again.
     */
    public static synchronized void createInstance(final Context context, final int settingsRawResourceId) {
        if (instance != null) {
            return;
        }

        try {
            instance = new DmmGamesStoreSdk(context, settingsRawResourceId);
        } catch (Throwable e) {
            throw new DmmGamesStoreSdkInitializeException(e);
        }
    }

    /**
     * Same single-creation and wrapping rules as the resource-based overload, but it uses the
     * given settings and SDK type.
     */
    public static synchronized void createInstance(final Context context, final DmmGamesSdkSetting setting,
            final String sdkType) {
        if (instance != null) {
            return;
        }

        try {
            instance = new DmmGamesStoreSdk(context, setting, sdkType);
        } catch (Throwable e) {
            throw new DmmGamesStoreSdkInitializeException(e);
        }
    }

    public static DmmGamesStoreSdk getInstance() {
        // Returns null until a createInstance call has succeeded.
        return instance;
    }

    public DmmOpenSocialApiOAuthConsumer getConsumer() {
        return consumer;
    }

    public DmmOpenSocialApiOAuthConsumer getConsumerWithoutOAuthToken() {
        return consumerWithoutOAuthToken;
    }

    public ApiEndpoint getEndpoint() {
        return endpoint;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    void setConfigEntry(ConfigGet.Entry configEntry) {
        this.configEntry = configEntry;

        // configEntry must not be null, since its social API value is read here to build the
        // social endpoint.
        endpoint.createSocialApiEndpoint(configEntry.getSocialApi());
    }

    public boolean isAdult() {
        if (configEntry == null) {
            return false;
        }

        return configEntry.getSite() == ConfigGet.Site.ADULT;
    }

    void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    String getUniqueId() {
        return uniqueId;
    }

    void setSecureId(String secureId) {
        this.secureId = secureId;
    }

    String getSecureId() {
        return secureId;
    }

    public String getOpenId() {
        return openId;
    }

    void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSandbox() {
        return settings.getDevelopmentMode() == DevelopmentMode.SANDBOX;
    }

    public DevelopmentMode getDevelopmentMode() {
        return settings.getDevelopmentMode();
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the value stored by setUserId, which stays null until that setter is called.
     */
    public String getDmmGamesId() {
        return userId;
    }

    public DmmGamesSdkSetting getSettings() {
        return settings;
    }

    public void openPaymentView(Activity activity, int requestCode, DmmGamesPaymentApi.Response.Model paymentData) {
        Intent intent = new Intent(activity, DmmGamesWebViewActivity.class);
        // Extras the web view activity reads: page URL, development mode name, both ids, page
        // title and timeout. The ids are passed as they are, so they are null if not yet set.
        intent.putExtra("bundlePageUrl", paymentData.getTransactionUrl());
        intent.putExtra("bundleDevelopmentMode", settings.getDevelopmentMode().name());
        intent.putExtra("bundleUniqueId", uniqueId);
        intent.putExtra("bundleSecureId", secureId);
        intent.putExtra("bundlePageTitle", activity.getString(R.string.webview_title_payment));
        intent.putExtra("bundleTimeoutMillis", settings.getWebViewTimeoutMillis());
        // The outcome returns to the caller's onActivityResult under the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public DmmGamesAndroidMenu getMenu() {
        return menu;
    }

    void setMenu(DmmGamesAndroidMenu menu) {
        this.menu = menu;
    }

    ConfigGet.Entry getConfig() {
        return configEntry;
    }

    public void sendSpendEvent(double amount) {
        // No spend event is sent until setUserId has stored a user id.
        if (userId == null || aiADSdk == null) {
            return;
        }

        aiADSdk.spend(userId, amount);
    }

    AiADSdk getAiADSdk() {
        return aiADSdk;
    }

    public static String getSdkVersion() {
        // After creation this returns the SDK type, a space and the settings version, for example
        // "NATIVE" followed by the version. Before creation it falls back to the build constant.
        if (getInstance() != null && getInstance().getSettings() != null) {
            return getInstance().sdkType + " " + getInstance().getSettings().getSdkVersion();
        } else {
            return BuildConfig.SDK_VERSION;
        }
    }

    private static void printDebugSettings(DmmGamesSdkSetting setting) {
        if (setting == null) {
            Log.debug().println("##### Setting is null #####");
            return;
        }

        Log.debug().println("##############");
        // The consumer secret is masked, while every other setting is printed as it stands.
        Log.debug().println("Settings {"
                + "\n\tappId = \""
                + setting.getAppId()
                + "\"\n\tconsumerKey = \""
                + setting.getConsumerKey()
                + "\"\n\tconsumerSecret = \""
                + "********"
                + "\"\n\tdevelopmentMode = \""
                + setting.getDevelopmentMode().name()
                + "\"\n\tenvironment = \""
                + setting.getEnvironment().name()
                + "\"\n\tgameName = \""
                + setting.getGameName()
                + "\n\tmainActivityName = \""
                + setting.getMainActivityName()
                + "\"\n\toauthSignaturePublicKey = \""
                + setting.getOauthSignaturePublicKey()
                + "\"\n\twebViewTimeoutMillis = \""
                + setting.getWebViewTimeoutMillis()
                + "\"\n\tfirstBootEventIds = \""
                + getEventIdsString(setting.getFirstBootEventIds())
                + "\"\n\tbootEventIds = \""
                + getEventIdsString(setting.getBootEventIds())
                + "\"\n\tsignupEventIds = \""
                + getEventIdsString(setting.getSignupEventIds())
                + "\"\n\tspendEventIds = \""
                + getEventIdsString(setting.getSpendEventIds())
                + "\"\n}");
        Log.debug().println("##############");
    }

    public static String getEventIdsString(List<Long> eventIds) {
        if (eventIds == null) {
            return "[ ]";
        }
        // Each non-null id is followed by ", ", so [1, null, 2] gives "[ 1, 2, ]". An empty list
        // and a null list both give "[ ]".
        StringBuilder builder = new StringBuilder("[ ");

        for (Long eventId : eventIds) {
            if (eventId == null) {
                continue;
            }

            builder.append(eventId);
            builder.append(", ");
        }

        builder.append(']');

        return builder.toString();
    }

    private void setDefaultUserAgent() {
        try {
            String sdkVersion = BuildConfig.SDK_VERSION;
            // The API level and the model are each reduced to ASCII, and then the whole formatted
            // string is reduced again.
            String apiLevel = convertToAscii(Integer.toString(Build.VERSION.SDK_INT));
            String model = convertToAscii(Build.MODEL);
            DmmGamesHttp.setUserAgent(
                    convertToAscii(String.format(Locale.ENGLISH, USER_AGENT_FORMAT, sdkVersion, apiLevel, model)));
        } catch (Throwable e) {
            // On any failure the user agent keeps the SDK version and leaves the API level and
            // model empty.
            e.printStackTrace(Log.err());
            DmmGamesHttp.setUserAgent(String.format(Locale.ENGLISH, USER_AGENT_FORMAT,
                    BuildConfig.SDK_VERSION, "", ""));
        }
    }

    private String convertToAscii(String str) {
        if (str == null) {
            return "";
        }
        // Encoding to US-ASCII replaces each character outside ASCII with '?', so the decoded
        // result holds ASCII only.
        byte[] bytes = str.getBytes(StandardCharsets.US_ASCII);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * The three placeholders are the SDK version, the API level and the device model, in that
     * order.
     */
    private static final String USER_AGENT_FORMAT = "DMM GAMES Android SDK/%s (Android API %s) (Model : %s)";
}
