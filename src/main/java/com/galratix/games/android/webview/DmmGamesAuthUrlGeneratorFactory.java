/*
 * Maps environment names to auth URL generator classes. valueFrom turns a name into one of the two
 * constants, and falls back to SERVICE when the name is null or unknown. createInstance then
 * builds a new generator of that constant's class through reflection, using its no-argument
 * constructor.
 */
package com.galratix.games.android.webview;

import com.galratix.games.android.webview.impl.DmmGamesSandboxAuthUrlGenerator;
import com.galratix.games.android.webview.impl.DmmGamesServiceAuthUrlGenerator;

/**
 * DMMGAMES認証用URLジェネレータファクトリ。
 */
public enum DmmGamesAuthUrlGeneratorFactory {
    /**
     * サービス環境用。
     */
    SERVICE(DmmGamesServiceAuthUrlGenerator.class),

    /**
     * サンドボックス環境用。
     */
    SANDBOX(DmmGamesSandboxAuthUrlGenerator.class);

    /**
     * クラス
     */
    private final Class<? extends DmmGamesAuthUrlGenerator> clazz;

    /**
     * Constructor.
     */
    DmmGamesAuthUrlGeneratorFactory(Class<? extends DmmGamesAuthUrlGenerator> clazz) {
        this.clazz = clazz;
    }

    /**
     * インスタンス生成。
     *
     * @return DmmGamesAuthUrlGenerator
     */
    public DmmGamesAuthUrlGenerator createInstance() {
        try {
            // Class.newInstance needs an accessible no-argument constructor. If access or
            // instantiation fails, the stack trace is printed and null is returned below, so
            // callers must check for null.
            return clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 文字列からクラスを割り出します。
     *
     * @param name 文字列
     * @return DmmGamesAuthUrlGeneratorFactory
     */
    public static DmmGamesAuthUrlGeneratorFactory valueFrom(final String name) {
        if (name == null) {
            return SERVICE;
        }

        for (final DmmGamesAuthUrlGeneratorFactory factory : DmmGamesAuthUrlGeneratorFactory.values()) {
            // The match ignores case, so "sandbox" and "Sandbox" both give SANDBOX; any other name
            // falls through to SERVICE.
            if (name.equalsIgnoreCase(factory.name())) {
                return factory;
            }
        }

        return DmmGamesAuthUrlGeneratorFactory.SERVICE;
    }
}
