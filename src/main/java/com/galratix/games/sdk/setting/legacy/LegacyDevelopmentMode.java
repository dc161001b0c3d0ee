/*
 * Maps the developmentMode setting text to a shared DevelopmentMode value. The text is compared
 * case-insensitively with each constant's setting value, and RELEASE is used when nothing matches.
 */
package com.galratix.games.sdk.setting.legacy;

import com.galratix.games.sdk.setting.DevelopmentMode;

/**
 * 開発モードの種類。
 */
public enum LegacyDevelopmentMode {

    /**
     * 公開中のアプリとして動作を行う。
     */
    RELEASE("release", DevelopmentMode.SERVICE),
    /**
     * 開発モードとして動作を行う。
     */
    SANDBOX("sandbox", DevelopmentMode.SANDBOX);

    public static final LegacyDevelopmentMode DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = RELEASE;
    }

    /**
     * Text expected in the XML for this mode, compared ignoring case.
     */
    private final String settingValue;

    private final DevelopmentMode developmentMode;

    private LegacyDevelopmentMode(final String settingValue, final DevelopmentMode developmentMode) {
        this.settingValue = settingValue;
        this.developmentMode = developmentMode;
    }

    public DevelopmentMode getDevelopmentMode() {
        return this.developmentMode;
    }

    /**
     * Checks the constants in declaration order and returns the first match. For example,
     * "Sandbox" returns SANDBOX, while null, "" or "debug" return RELEASE.
     */
    public static LegacyDevelopmentMode fromValue(final String value) {
        if (value == null) {
            return LegacyDevelopmentMode.RELEASE;
        }
        for (final LegacyDevelopmentMode mode : values()) {
            if (value.equalsIgnoreCase(mode.settingValue)) {
                return mode;
            }
        }
        return LegacyDevelopmentMode.RELEASE;
    }
}
