/*
 * Reads SDK settings from an Android XML resource and exposes them through the DmmGamesSdkSetting
 * getters. The constructor first flattens the resource into a map from tag name to text with
 * parseXml. It then runs one setter per setting over that map and finally builds the four event ID
 * lists with getEventId. The development mode is resolved first because the app ID, consumer key
 * and consumer secret setters read it to choose between the plain and sandbox tag names. No shown
 * method reassigns the fields after construction, so the getters only return what the constructor
 * stored.
 */
package com.galratix.games.sdk.setting.legacy;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.galratix.games.log.Log;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;
import com.galratix.games.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DmmGamesSdkSettingのデフォルト実装。
 */
public class DmmGamesGamesSdkLegacySettings implements DmmGamesSdkSetting {

    /**
     * Separator that getEventId uses to split a multi-value entry. parseXml joins repeated tags
     * with a comma, so the two must stay the same character or repeated event IDs would no longer
     * split.
     */
    private static final String DELIMITER;
    /**
     * Names of the second-level elements read from the settings XML. Each must match the element
     * name exactly, because parseXml keys its map by parser.getName().
     */
    private static final String KEY_DEVELOPMENT_MODE;
    private static final String KEY_ENVIRONMENT;
    private static final String KEY_CONSUMER_KEY;
    private static final String KEY_CONSUMER_SECRET;
    private static final String KEY_SANDBOX_CONSUMER_KEY;
    private static final String KEY_SANDBOX_CONSUMER_SECRET;
    private static final String KEY_APP_ID;
    private static final String KEY_SANDBOX_APP_ID;
    private static final String KEY_GAME_NAME;
    private static final String KEY_MAIN_ACTIVITY;
    private static final String KEY_OAUTH_SIGNATURE_PUBLIC_KEY;
    private static final String KEY_WEB_VIEW_TIMEOUT_VALUE;
    private static final String KEY_FIRST_BOOT_EVENT_ID;
    private static final String KEY_BOOT_EVENT_ID;
    private static final String KEY_SIGN_UP_EVENT_ID;
    private static final String KEY_SPEND_EVENT_ID;
    private static final String KEY_IS_STANDALONE_AUTH_ENABLE;
    private static final String KEY_AUTH_CLIENT_ID;
    private static final String KEY_AUTH_CLIENT_SECRET;
    private static final String KEY_AUTH_SECRET_KEY;
    private static final String KEY_AUTH_REDIRECT_URI;
    private static final String KEY_AUTH_CONNECTION_TIMEOUT;
    private static final String KEY_AUTH_READ_TIMEOUT;
    private static final String KEY_AUTH_IGNORE_SSL;
    private static final String KEY_AUTH_ENABLE_TOKEN_EXTENDED;
    private static final String KEY_IS_SKIP_MAINTENANCE_API;

    /**
     * Parsed settings. A String field whose tag is missing stays null, and the nullable Integer
     * and Boolean fields use null to mean the tag was absent or could not be parsed.
     */
    private LegacyEnvironment environment;
    private LegacyDevelopmentMode developmentMode;
    private String consumerKey;
    private String consumerSecret;
    private String appId;
    private String gameName;
    private String mainActivityName;
    private String oauthSignaturePublicKey;

    private String webViewTimeoutValue;

    /**
     * These lists are never null after construction, because getEventId returns an empty list when
     * the tag is missing.
     */
    private List<Long> firstBootEventIds;
    private List<Long> bootEventIds;
    private List<Long> signupEventIds;
    private List<Long> spendEventIds;

    private boolean isStandaloneAuthEnable;
    private String clientId;
    private String clientSecret;
    private String secretKey;
    private String redirectUri;
    private Integer authConnectionTimeoutMillis;
    private Integer authReadTimeoutMillis;
    private Boolean isIgnoreSSL;
    private Boolean enableExtendTokenAutomatically;
    private boolean isSkipMaintenanceApi;

    static {
        DELIMITER = ",";
        KEY_DEVELOPMENT_MODE = "developmentMode";
        KEY_ENVIRONMENT = "environment";
        KEY_CONSUMER_KEY = "consumerKey";
        KEY_CONSUMER_SECRET = "consumerSecret";
        KEY_SANDBOX_CONSUMER_KEY = "consumerKeySandbox";
        KEY_SANDBOX_CONSUMER_SECRET = "consumerSecretSandbox";
        KEY_APP_ID = "appId";
        KEY_SANDBOX_APP_ID = "appIdSandbox";
        KEY_GAME_NAME = "gameName";
        KEY_MAIN_ACTIVITY = "mainActivity";
        KEY_OAUTH_SIGNATURE_PUBLIC_KEY = "oauthSignaturePublicKey";
        KEY_WEB_VIEW_TIMEOUT_VALUE = "webViewTimeoutValue";
        KEY_FIRST_BOOT_EVENT_ID = "firstBootEventId";
        KEY_BOOT_EVENT_ID = "bootEventId";
        KEY_SIGN_UP_EVENT_ID = "signUpEventId";
        KEY_SPEND_EVENT_ID = "spendEventId";
        KEY_IS_STANDALONE_AUTH_ENABLE = "isStandaloneAuthEnable";
        KEY_AUTH_CLIENT_ID = "clientId";
        KEY_AUTH_CLIENT_SECRET = "clientSecret";
        KEY_AUTH_SECRET_KEY = "secretKey";
        KEY_AUTH_REDIRECT_URI = "redirectUri";
        KEY_AUTH_CONNECTION_TIMEOUT = "authConnectionTimeoutValue";
        KEY_AUTH_READ_TIMEOUT = "authReadTimeoutValue";
        KEY_AUTH_IGNORE_SSL = "ignoreSSL";
        KEY_AUTH_ENABLE_TOKEN_EXTENDED = "enableExtendToken";
        KEY_IS_SKIP_MAINTENANCE_API = "isSkipMaintenanceApi";
    }

    /**
     * Parses the XML resource with the given ID and fills every field. The parser's IOException or
     * XmlPullParserException propagates to the caller, and the finally block closes the parser on
     * both success and failure.
     */
    public DmmGamesGamesSdkLegacySettings(final Context context, final int xmlId) throws IOException, XmlPullParserException {
        // These defaults are set before parsing. setDevelopmentMode and setEnvironment assign both
        // fields again afterwards whether or not the tags exist.
        this.environment = LegacyEnvironment.DEFAULT_VALUE;
        this.developmentMode = LegacyDevelopmentMode.DEFAULT_VALUE;
        final XmlResourceParser parser = context.getResources().getXml(xmlId);
        final Map<String, String> params;
        try {
            params = parseXml(parser);
        } finally {
            parser.close();
        }
        // Must run before setConsumerKey, setConsumerSecret and setAppId, which pick the sandbox
        // tag names when this mode is SANDBOX. If it ran later, those setters would see the
        // RELEASE default and read the release tags.
        this.setDevelopmentMode(params);
        this.setEnvironment(params);
        this.setConsumerKey(params);
        this.setConsumerSecret(params);
        this.setAppId(params);
        this.setGameName(params);
        this.setMainActivityName(params);
        this.setOauthSignaturePublicKey(params);
        this.setWebViewTimeoutValue(params);
        this.setStandaloneAuthEnable(params);
        this.setClientId(params);
        this.setClientSecret(params);
        this.setSecretKey(params);
        this.setRedirectUri(params);
        this.setAuthConnectionTimeout(params);
        this.setAuthReadTimeout(params);
        this.setIgnoreSSL(params);
        this.setEnableExtendTokenAutomatically(params);
        this.setIsSkipMaintenanceApi(params);
        this.firstBootEventIds = getEventId(params, KEY_FIRST_BOOT_EVENT_ID);
        this.bootEventIds = getEventId(params, KEY_BOOT_EVENT_ID);
        this.signupEventIds = getEventId(params, KEY_SIGN_UP_EVENT_ID);
        this.spendEventIds = getEventId(params, KEY_SPEND_EVENT_ID);
    }

    /**
     * Reads appIdSandbox when the mode is SANDBOX and appId otherwise. If the chosen tag is
     * absent, appId is not assigned and so stays null.
     */
    private void setAppId(final Map<String, String> params) {
        String key = null;
        if (this.developmentMode == LegacyDevelopmentMode.SANDBOX) {
            key = KEY_SANDBOX_APP_ID;
        }
        else {
            key = KEY_APP_ID;
        }
        if (params != null && params.containsKey(key)) {
            this.appId = params.get(key);
        }
    }

    /**
     * Like the other plain string setters, this leaves the field null when the tag is missing
     * instead of assigning null explicitly.
     */
    private void setGameName(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_GAME_NAME)) {
            this.gameName = params.get(KEY_GAME_NAME);
        }
    }

    private void setMainActivityName(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_MAIN_ACTIVITY)) {
            this.mainActivityName = params.get(KEY_MAIN_ACTIVITY);
        }
    }

    private void setOauthSignaturePublicKey(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_OAUTH_SIGNATURE_PUBLIC_KEY)) {
            this.oauthSignaturePublicKey = params.get(KEY_OAUTH_SIGNATURE_PUBLIC_KEY);
        }
    }

    private void setWebViewTimeoutValue(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_WEB_VIEW_TIMEOUT_VALUE)) {
            this.webViewTimeoutValue = params.get(KEY_WEB_VIEW_TIMEOUT_VALUE);
        }
    }

    /**
     * If the tag is present, fromValue decides the mode, so an unrecognized value such as "test"
     * gives RELEASE, the same as a missing tag.
     */
    private void setDevelopmentMode(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_DEVELOPMENT_MODE)) {
            this.developmentMode = LegacyDevelopmentMode.fromValue(params.get(KEY_DEVELOPMENT_MODE));
        }
        else {
            this.developmentMode = LegacyDevelopmentMode.DEFAULT_VALUE;
        }
    }

    /**
     * An unknown value such as "qa" maps to PRODUCTION through valueFrom, the same result as a
     * missing tag.
     */
    private void setEnvironment(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_ENVIRONMENT)) {
            this.environment = LegacyEnvironment.valueFrom(params.get(KEY_ENVIRONMENT));
        }
        else {
            this.environment = LegacyEnvironment.DEFAULT_VALUE;
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or "1" give
     * false. A missing tag also gives false.
     */
    private void setStandaloneAuthEnable(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_IS_STANDALONE_AUTH_ENABLE)) {
            try {
                this.isStandaloneAuthEnable = Boolean.parseBoolean(params.get(KEY_IS_STANDALONE_AUTH_ENABLE));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.isStandaloneAuthEnable = false;
            }
        }
        else {
            this.isStandaloneAuthEnable = false;
        }
    }

    /**
     * Unlike the plain string setters above, the auth string setters assign null explicitly when
     * the tag is missing.
     */
    private void setClientId(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_CLIENT_ID)) {
            this.clientId = params.get(KEY_AUTH_CLIENT_ID);
        }
        else {
            this.clientId = null;
        }
    }

    private void setClientSecret(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_CLIENT_SECRET)) {
            this.clientSecret = params.get(KEY_AUTH_CLIENT_SECRET);
        }
        else {
            this.clientSecret = null;
        }
    }

    private void setSecretKey(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_SECRET_KEY)) {
            this.secretKey = params.get(KEY_AUTH_SECRET_KEY);
        }
        else {
            this.secretKey = null;
        }
    }

    private void setRedirectUri(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_REDIRECT_URI)) {
            this.redirectUri = params.get(KEY_AUTH_REDIRECT_URI);
        }
        else {
            this.redirectUri = null;
        }
    }

    /**
     * Parses the text as an int number of milliseconds. A non-numeric or out-of-range value such
     * as "5s" is logged and gives null, the same as a missing tag.
     */
    private void setAuthConnectionTimeout(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_CONNECTION_TIMEOUT)) {
            try {
                this.authConnectionTimeoutMillis = Integer.parseInt(params.get(KEY_AUTH_CONNECTION_TIMEOUT));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.authConnectionTimeoutMillis = null;
            }
        }
        else {
            this.authConnectionTimeoutMillis = null;
        }
    }

    /**
     * Follows the same rules as setAuthConnectionTimeout: "3000" gives 3000, and "abc" gives null
     * after the stack trace is logged.
     */
    private void setAuthReadTimeout(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_READ_TIMEOUT)) {
            try {
                this.authReadTimeoutMillis = Integer.parseInt(params.get(KEY_AUTH_READ_TIMEOUT));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.authReadTimeoutMillis = null;
            }
        }
        else {
            this.authReadTimeoutMillis = null;
        }
    }

    /**
     * There is no else branch, so when the tag is missing the primitive field keeps its default of
     * false.
     */
    private void setIsSkipMaintenanceApi(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_IS_SKIP_MAINTENANCE_API)) {
            try {
                this.isSkipMaintenanceApi = Boolean.parseBoolean(params.get(KEY_IS_SKIP_MAINTENANCE_API));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.isSkipMaintenanceApi = false;
            }
        }
    }

    private void setIgnoreSSL(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_IGNORE_SSL)) {
            try {
                this.isIgnoreSSL = Boolean.parseBoolean(params.get(KEY_AUTH_IGNORE_SSL));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.isIgnoreSSL = null;
            }
        }
        else {
            this.isIgnoreSSL = null;
        }
    }

    /**
     * Stores a three-state value: null when the tag is absent, otherwise true only for "true" in
     * any letter case.
     */
    private void setEnableExtendTokenAutomatically(final Map<String, String> params) {
        if (params != null && params.containsKey(KEY_AUTH_ENABLE_TOKEN_EXTENDED)) {
            try {
                this.enableExtendTokenAutomatically = Boolean.parseBoolean(params.get(KEY_AUTH_ENABLE_TOKEN_EXTENDED));
            }
            catch (final Throwable throwable) {
                throwable.printStackTrace(Log.err());
                this.enableExtendTokenAutomatically = null;
            }
        }
        else {
            this.enableExtendTokenAutomatically = null;
        }
    }

    /**
     * Returns the consumer key tag name for the mode that is already resolved, for example
     * consumerKeySandbox when the mode is SANDBOX. This is why setDevelopmentMode must run first.
     */
    private String getConsumerKeyKeyName() {
        if (this.developmentMode == LegacyDevelopmentMode.SANDBOX) {
            return KEY_SANDBOX_CONSUMER_KEY;
        }
        return KEY_CONSUMER_KEY;
    }

    private String getConsumerSecretKeyName() {
        if (this.developmentMode == LegacyDevelopmentMode.SANDBOX) {
            return KEY_SANDBOX_CONSUMER_SECRET;
        }
        return KEY_CONSUMER_SECRET;
    }

    /**
     * Builds a list of longs from a comma-separated entry. Each piece returned by
     * StringUtil.toArrays is parsed separately. A piece that fails Long.parseLong is dropped after
     * its stack trace is printed, so the list can be shorter than the number of pieces. A null map
     * or missing key gives an empty list.
     */
    private static List<Long> getEventId(final Map<String, String> params, final String key) {
        final List<Long> rval = new ArrayList<Long>();
        if (params != null && params.containsKey(key)) {
            final String[] eventIds = StringUtil.toArrays(params.get(key), DmmGamesGamesSdkLegacySettings.DELIMITER);
            for (final String eventId : eventIds) {
                try {
                    rval.add(Long.parseLong(eventId));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rval;
    }

    private void setConsumerKey(final Map<String, String> params) {
        final String tag = this.getConsumerKeyKeyName();
        if (params != null && params.containsKey(tag)) {
            this.consumerKey = params.get(tag);
        }
    }

    private void setConsumerSecret(final Map<String, String> params) {
        final String tag = this.getConsumerSecretKeyName();
        if (params != null && params.containsKey(tag)) {
            this.consumerSecret = params.get(tag);
        }
    }

    /**
     * Flattens the document into a map from second-level element names to their text. Depth is 0
     * after START_DOCUMENT, 1 inside the root element and 2 inside its children, and only a
     * START_TAG at depth 2 updates startTag. Text inside deeper elements is therefore stored under
     * the enclosing depth-2 tag. For example, two bootEventId elements holding 1 and 2 under the
     * root give bootEventId -> "1,2".
     */
    static Map<String, String> parseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final Map<String, String> params = new HashMap<String, String>();
        int depth = -1;
        String startTag = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_DOCUMENT) {
                depth = 0;
            }
            else if (event == XmlPullParser.END_DOCUMENT) {
                depth = -1;
            }
            else if (event == XmlPullParser.START_TAG) {
                depth += 1;
                if (depth == 2) {
                    startTag = parser.getName();
                }
            }
            else if (event == XmlPullParser.END_TAG) {
                depth -= 1;
            }
            else if (event == XmlPullParser.TEXT) {
                // The first text for a tag is stored as it is, and later text is appended after a
                // comma. This joining is what lets getEventId read several IDs from repeated tags.
                if (!params.containsKey(startTag)) {
                    params.put(startTag, parser.getText());
                }
                else {
                    final String value = params.get(startTag) + "," + parser.getText();
                    params.put(startTag, value);
                }
            }
        }
        return params;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public String getGameName() {
        return this.gameName;
    }

    @Override
    public String getMainActivityName() {
        return this.mainActivityName;
    }

    @Override
    public String getOauthSignaturePublicKey() {
        return this.oauthSignaturePublicKey;
    }

    /**
     * Parses the stored text on every call. A null or non-numeric value throws
     * NumberFormatException and returns DEFAULT_WEBVIEW_TIMEOUT_MILLIS, and so do zero and
     * negative numbers. "30000" returns 30000.
     */
    @Override
    public long getWebViewTimeoutMillis() {
        try {
            final long value = Long.parseLong(this.webViewTimeoutValue);
            if (value > 0) {
                return value;
            }
            else {
                return DEFAULT_WEBVIEW_TIMEOUT_MILLIS;
            }
        }
        catch (NumberFormatException e) {
            return DEFAULT_WEBVIEW_TIMEOUT_MILLIS;
        }
    }

    @Override
    public String getConsumerKey() {
        return this.consumerKey;
    }

    @Override
    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    /**
     * Converts the legacy enum to the shared Environment type. This never dereferences null,
     * because setEnvironment always assigns a constant.
     */
    @Override
    public Environment getEnvironment() {
        return this.environment.getEnvironment();
    }

    @Override
    public DevelopmentMode getDevelopmentMode() {
        // Converts the legacy mode to the shared DevelopmentMode type. It cannot hit null, because
        // setDevelopmentMode always assigns a constant.
        return this.developmentMode.getDevelopmentMode();
    }

    /**
     * Returns the stored list itself, so changes a caller makes are seen by every later caller of
     * this getter.
     */
    @Override
    public List<Long> getFirstBootEventIds() {
        return this.firstBootEventIds;
    }

    @Override
    public List<Long> getBootEventIds() {
        return this.bootEventIds;
    }

    @Override
    public List<Long> getSignupEventIds() {
        return this.signupEventIds;
    }

    @Override
    public List<Long> getSpendEventIds() {
        return this.spendEventIds;
    }

    @Override
    public boolean isStandaloneAuthEnable() {
        return this.isStandaloneAuthEnable;
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }

    @Override
    public String getClientSecret() {
        return this.clientSecret;
    }

    @Override
    public String getSecretKey() {
        return this.secretKey;
    }

    @Override
    public String getRedirectUri() {
        return this.redirectUri;
    }

    @Override
    public Integer getAuthenticationConnectionTimeoutMillis() {
        return this.authConnectionTimeoutMillis;
    }

    @Override
    public Integer getAuthenticationReadTimeoutMillis() {
        return this.authReadTimeoutMillis;
    }

    @Override
    public Boolean isIgnoreSSL() {
        return this.isIgnoreSSL;
    }

    @Override
    public Boolean enableExtendTokenAutomatically() {
        return this.enableExtendTokenAutomatically;
    }

    @Override
    public boolean isSkipMaintenanceApi() {
        return this.isSkipMaintenanceApi;
    }

    @Override
    public String getSdkVersion() {
        return "1.2.0";
    }
}
