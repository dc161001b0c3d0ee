/*
 * Maps the environment setting text to a shared Environment value. The text is compared
 * case-insensitively with each constant's short code, and PRODUCTION is used when the text is null
 * or matches none.
 */
package com.galratix.games.sdk.setting.legacy;

import com.galratix.games.sdk.setting.Environment;

/**
 * SDKが接続を行う環境パターン。
 */
public enum LegacyEnvironment {

    /**
     * 本番環境。
     */
    PRODUCTION("prod", Environment.PRODUCTION),
    /**
     * ステージング環境。
     */
    STAGING("stg", Environment.STAGING),
    /**
     * 開発環境。
     */
    DEVELOP("dev", Environment.DEVELOPMENT);

    public static final LegacyEnvironment DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = LegacyEnvironment.PRODUCTION;
    }

    /**
     * Short code expected in the XML, compared ignoring case.
     */
    private final String settingValue;

    private final Environment environment;

    private LegacyEnvironment(final String settingValue, final Environment environment) {
        this.settingValue = settingValue;
        this.environment = environment;
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    /**
     * Returns the first constant whose code matches. For example, "STG" returns STAGING and "dev"
     * returns DEVELOP, but "development" matches no code and gives PRODUCTION.
     */
    public static LegacyEnvironment valueFrom(final String value) {
        if (value == null) {
            return LegacyEnvironment.DEFAULT_VALUE;
        }
        for (final LegacyEnvironment e : values()) {
            if (value.equalsIgnoreCase(e.settingValue)) {
                return e;
            }
        }
        return LegacyEnvironment.DEFAULT_VALUE;
    }
}
