package com.galratix.games.sdk.setting;

/**
 * The server environment the SDK connects to.
 */
public enum Environment {
    PRODUCTION("prod"),
    STAGING("stg"),
    DEVELOPMENT("dev");

    private final String settingValue;

    Environment(final String settingValue) {
        this.settingValue = settingValue;
    }

    /**
     * Matches the name or the setting value ("prod", "stg", "dev") case-insensitively; null or
     * anything else gives PRODUCTION, as the legacy settings do.
     */
    public static Environment valueFrom(final String value) {
        for (final Environment environment : values()) {
            // Both forms match in any case: "DEV", "Development" and "dev" all give DEVELOPMENT.
            if (environment.name().equalsIgnoreCase(value) || environment.settingValue.equalsIgnoreCase(value)) {
                return environment;
            }
        }
        // A typo such as "stage" falls back to PRODUCTION without an error.
        return PRODUCTION;
    }
}
