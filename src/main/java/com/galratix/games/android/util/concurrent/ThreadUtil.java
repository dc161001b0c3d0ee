package com.galratix.games.android.util.concurrent;

import android.os.Looper;

/**
 * Thread helpers.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * True when called on the main (UI) thread.
     */
    public static boolean isUIThread() {
        // myLooper is null on threads without a looper, which gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
