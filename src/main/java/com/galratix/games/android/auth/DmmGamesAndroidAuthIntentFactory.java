/*
 * Chooses one of three auth helper classes from the SDK setting's development mode and
 * standalone-auth flag. It then loads that class by name, creates it, and calls init with the
 * context and setting. valueFrom narrows the candidates by mode, and valueFromImplementationsList
 * picks among them by flag. GAMES_STORE is the fallback whenever no single match is found.
 */
package com.galratix.games.android.auth;

import android.content.Context;

import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * {link DmmGamesAndroidAuthIntentHelper} の実装を作ります。
 */
public class DmmGamesAndroidAuthIntentFactory {

    /**
     * Each entry has a fully qualified class name, the mode it serves, and a standalone-auth flag.
     * SANDBOX's flag is null because it is the only SANDBOX entry, so its flag is never compared.
     */
    private enum Implementations {
        SANDBOX(
                "com.galratix.games.android.auth.sandbox.DmmGamesSandboxAuthIntentHelper",
                DevelopmentMode.SANDBOX, null
        ),
        GAMES_STORE(
                "com.galratix.games.android.auth.store.DmmGamesStoreAuthIntentHelper",
                DevelopmentMode.SERVICE, false
        ),
        OPTIONAL_STORE(
                "com.galratix.games.android.auth.store.optional.DmmGamesStoreOptionalAuthIntentHelper",
                DevelopmentMode.SERVICE, true
        );

        private static final Implementations DEFAULT = GAMES_STORE;
        /**
         * This list is the candidate set used when the setting gives no development mode. It is
         * filled once, when the enum class loads.
         */
        private static final List<Implementations> DEFAULT_IMPLEMENTATIONS_LIST = new ArrayList<>();

        static {
            DEFAULT_IMPLEMENTATIONS_LIST.add(GAMES_STORE);
            DEFAULT_IMPLEMENTATIONS_LIST.add(OPTIONAL_STORE);
        }

        private final String className;
        private final DevelopmentMode developmentMode;
        private final Boolean isStandaloneAuthEnable;

        Implementations(String className, DevelopmentMode developmentMode, Boolean isStandaloneAuthEnable) {
            this.className = className;
            this.developmentMode = developmentMode;
            this.isStandaloneAuthEnable = isStandaloneAuthEnable;
        }

        /**
         * Any exception gives null, including a class that is absent at runtime, a class that does
         * not implement the interface, or init throwing. Callers of getIntentHelper must therefore
         * handle null.
         */
        private DmmGamesAndroidAuthIntentHelper newInstance(Context context, DmmGamesSdkSetting setting) {
            try {
                Class<?> clazz = Class.forName(className);
                DmmGamesAndroidAuthIntentHelper helper = (DmmGamesAndroidAuthIntentHelper) clazz.newInstance();
                helper.init(context, setting);
                return helper;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null mode uses both store entries. SANDBOX matches one entry, which is returned
         * whatever the flag. SERVICE matches both store entries. A mode that no entry uses gives
         * an empty list, and so DEFAULT.
         */
        private static Implementations valueFrom(DevelopmentMode developmentMode, Boolean isStandaloneAuthEnable) {
            if (developmentMode == null) {
                return valueFromImplementationsList(DEFAULT_IMPLEMENTATIONS_LIST, isStandaloneAuthEnable);
            }

            List<Implementations> list = new ArrayList<>();
            for (Implementations implementations : values()) {
                if (developmentMode == implementations.developmentMode) {
                    list.add(implementations);
                }
            }
            return valueFromImplementationsList(list, isStandaloneAuthEnable);
        }

        /**
         * The first entry whose flag equals the requested one wins. For SERVICE, true gives
         * OPTIONAL_STORE, while false or null gives GAMES_STORE.
         */
        private static Implementations valueFromImplementationsList(List<Implementations> implementationsList, Boolean isStandaloneAuthEnable) {
            if (implementationsList == null || implementationsList.size() == 0) {
                return DEFAULT;
            }

            if (implementationsList.size() == 1) {
                return implementationsList.get(0);
            }

            if (isStandaloneAuthEnable == null) isStandaloneAuthEnable = false;
            for (Implementations implementations : implementationsList) {
                if (implementations.isStandaloneAuthEnable == isStandaloneAuthEnable) {
                    return implementations;
                }
            }

            return DEFAULT;
        }
    }

    /**
     * {link DmmGamesAndroidAuthIntentHelper} の実装を作ります。
     */
    public static DmmGamesAndroidAuthIntentHelper getIntentHelper(Context context, DmmGamesSdkSetting sdkSetting) {
        // sdkSetting must not be null, because its getters are called directly.
        return Implementations.valueFrom(sdkSetting.getDevelopmentMode(), sdkSetting.isStandaloneAuthEnable()).newInstance(context, sdkSetting);
    }
}
