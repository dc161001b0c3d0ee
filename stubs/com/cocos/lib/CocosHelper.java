package com.cocos.lib;

/**
 * Stand-in for the Cocos Creator engine's CocosHelper, which cannot be had here. The engine runs
 * work on its game thread; this stand-in has none, so it runs each task on the calling thread.
 */
public final class CocosHelper {

    private CocosHelper() {
    }

    public static void runOnGameThread(final Runnable runnable) {
        runnable.run();
    }
}
