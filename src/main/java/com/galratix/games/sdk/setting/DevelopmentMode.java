package com.galratix.games.sdk.setting;

/**
 * The mode the SDK runs in: the published game, or the developer sandbox.
 */
public enum DevelopmentMode {
    SERVICE("release"),
    SANDBOX("sandbox");

    private final String settingValue;

    DevelopmentMode(final String settingValue) {
        this.settingValue = settingValue;
    }

    /**
     * Matches the name or the setting value case-insensitively ("sandbox", "SANDBOX", "release",
     * "service"); null or anything else gives SERVICE, as the legacy settings do.
     */
    public static DevelopmentMode valueFrom(final String value) {
        for (final DevelopmentMode mode : values()) {
            // equalsIgnoreCase(null) is false, so null matches no mode and falls through to
            // SERVICE.
            if (mode.name().equalsIgnoreCase(value) || mode.settingValue.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        // A misspelt value such as "sandbx" selects SERVICE silently.
        return SERVICE;
    }
}
