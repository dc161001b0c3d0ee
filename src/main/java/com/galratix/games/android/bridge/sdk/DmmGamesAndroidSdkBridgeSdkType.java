/*
 * Registry of SDK types, each mapping a request name to an interpreter class that is looked up by
 * name through reflection when the enum initializes. A class that fails to load is recorded rather
 * than thrown, so the constant still exists and valueFrom still matches it. The failure only
 * surfaces as DmmGamesAndroidSdkNotSupportException when getInterpreter is called.
 */
package com.galratix.games.android.bridge.sdk;

import com.galratix.games.android.bridge.sdk.error.DmmGamesAndroidSdkNotSupportException;

public enum DmmGamesAndroidSdkBridgeSdkType {
    DMM_GAMES_STORE_SDK("com.galratix.games.android.bridge.sdk.store.DmmGamesStoreSdkBridge", "AndroidStoreSdk"),
    ;

    private final Class<? extends DmmGamesAndroidSdkBridgeCommandInterpreter> clazz;
    private final String sdkTypeName;
    private final boolean isLoaded;

    DmmGamesAndroidSdkBridgeSdkType(String className, String sdkTypeName) {
        this.sdkTypeName = sdkTypeName;

        Class<? extends DmmGamesAndroidSdkBridgeCommandInterpreter> clazz = null;
        boolean isSuccessfulClassLoad = false;

        // Any Throwable, such as ClassNotFoundException when the class is not on the classpath,
        // leaves clazz null and isLoaded false.
        try {
            clazz = (Class<? extends DmmGamesAndroidSdkBridgeCommandInterpreter>) Class.forName(className);

            isSuccessfulClassLoad = true;

        } catch (Throwable ignored) {}

        this.clazz = clazz;
        this.isLoaded = isSuccessfulClassLoad;
    }

    public DmmGamesAndroidSdkBridgeCommandInterpreter getInterpreter() {
        // The message uses the constant name, for example DMM_GAMES_STORE_SDK, not the request
        // name.
        if (!isLoaded)
            throw new DmmGamesAndroidSdkNotSupportException("sdkType : " + name() + " is not supported.");

        try {
            // Creates a new interpreter on each call through the no-argument constructor;
            // instantiation failures are also reported as not supported, with the cause attached.
            return clazz.newInstance();
        } catch (Throwable e) {
            throw new DmmGamesAndroidSdkNotSupportException("sdkType : " + name() + " is not supported.", e);
        }
    }

    public static DmmGamesAndroidSdkBridgeSdkType valueFrom(String sdkTypeName) {
        if (sdkTypeName == null) {
            return null;
        }

        // Matching ignores case, so "androidstoresdk" selects DMM_GAMES_STORE_SDK; if nothing
        // matches, the method returns null.
        for (DmmGamesAndroidSdkBridgeSdkType type : DmmGamesAndroidSdkBridgeSdkType.values()) {
            if (sdkTypeName.equalsIgnoreCase(type.sdkTypeName)) {
                return type;
            }
        }

        return null;
    }
}
